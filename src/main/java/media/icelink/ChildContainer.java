/*
 * Abstract ASN.1 element that holds an array of child elements; the accessors store and return
 * that array as given, without copying it.
 */
package media.icelink;

abstract class ChildContainer extends Asn1Element
{
    protected ChildContainer()
    {
    }

    /**
     * Children.
     */
    private Asn1Element[] children;

    public Asn1Element[] getChildren()
    {
        return children;
    }

    public void setChildren(Asn1Element[] children)
    {
        this.children = children;
    }
}
