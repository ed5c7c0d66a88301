/*
 * Output contract whose self-referential generics tie it to matching input, frame, buffer, buffer
 * collection and format types. It exposes a format, one input, all inputs, and input-taking
 * methods X and C.
 */
package media.icelink;

public interface p7<TOutput extends p7<TOutput,TInput,TFrame,TBuffer,TBufferCollection,TFormat>, TInput extends f7<TOutput,TInput,TFrame,TBuffer,TBufferCollection,TFormat>, TFrame extends bc<TBuffer,TBufferCollection,TFormat,TFrame>, TBuffer extends rb<TFormat,TBuffer>, TBufferCollection extends sb<TBuffer,TBufferCollection,TFormat>, TFormat extends zb<TFormat>>
{

    TFormat x();

    TInput f();

    TInput[] r();

    void X(
        TInput input);

    boolean C(
        TInput input);
}
