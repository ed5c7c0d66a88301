/*
 * Extends d8 with a linked d8 that g0 stores, copying that object's l and m values into this one
 * through M and N.
 */
package media.icelink;

class p8 extends d8
{
    private d8 A;
    public p8( Object parent,String id,ud transportType,String hostname,int port,c2 socket,String transportData,int direction ) {
        super( parent, id, transportType, hostname, port, socket, transportData, direction );
    }
    d8 f0 ()
    {
        return A;
    }

    void g0 (
        d8 p) {
        A = p;
        this.M(A.l());
        this.N(A.m());
    }
}
