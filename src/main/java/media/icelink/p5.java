/*
 * Adds an 8-byte header right after ub's base header, holding two values at offsets t0 and t0 + 4,
 * and exposes the bytes after both headers as a payload view. The short constructor allocates a
 * buffer exactly large enough for both headers. The long constructor wraps a given buffer, checks
 * its length, and then stores type and size.
 */
package media.icelink;

public abstract class p5 extends ub
{

    public p5 (
        int type,
        int size) {
        this(
            type,
            size,
            z2.a(ub.t0() + p5.H0()));
        // This runs after the delegated constructor has stored type and size, and passes this
        // class's header length to B0.
        super.B0(p5.H0());
    }

    /** 
     * The part of the buffer that follows the header.
     */
    public z2 E0() {
        // The slice starts at F0, and its length is u0().l() minus this class's 8 header bytes.
        return super.s0().Y(F0(), super.u0().l() - p5.H0());
    }

    public int F0() {
        return ub.t0() + p5.H0();
    }

    public int G0() {
        return super.r0();
    }

    public long I0() {
        return super.s0().z(ub.t0() + 4);
    }

    public long J0() {
        return super.s0().z(ub.t0());
    }

    public void K0(int value) {
        super.z0(value);
    }

    public void L0(long value) {
        super.s0().p0(value, ub.t0() + 4);
    }

    public void M0(long value) {
        super.s0().p0(value, ub.t0());
    }

    public p5 (
        int type,
        int size,
        z2 buffer) {
        super(buffer);
        // Buffers too short for both headers are rejected before any header field is written.
        if (buffer.l() < ub.t0() + p5.H0()) {
            {
                int required;
                required = ub.t0() + p5.H0();
                throw new RuntimeException(new Exception(zk.b("DataBuffer must be at least ", n9.a(Integer.valueOf(required)), " bytes.")));
            }

        }
        this.K0(type);
        super.C0(size);
    }

    /** 
     * Length of the header that follows the base header.
     */
    public static int H0() {
        return 8;
    }
}
