/*
 * Base for handlers that report whether they are ready and consume DataBuffer2 data; the priority
 * is -1 unless a subclass overrides it.
 */
package media.icelink;

public abstract class ReadyHandler extends BaseElement
    {

        protected ReadyHandler()
        {

        }

        public abstract boolean isReady();

        public int getPriority() { return -1; }


        public abstract void handle(DataBuffer2 data);
    }
