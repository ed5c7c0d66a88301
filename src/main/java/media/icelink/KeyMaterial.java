/*
 * parse accepts only a DerSequence with exactly three children, read in order as key info,
 * parameters and key data, and returns null for anything else. toAsn1 writes the same three
 * elements in the same order, so the two must change together.
 */
package media.icelink;

/**
 * Key data together with its key information and parameters, read from and
 * written to a three-element ASN.1 sequence.
 */
class KeyMaterial {
  public KeyMaterial() { }

  private byte[] keyData;

  private KeyInfo keyInfo;

  private RtpEncoding parameters;

  public static KeyMaterial parse(Asn1Element el) {
    DerSequence seq = (DerSequence)Asn1Utils.tryCast(el, DerSequence.class);
    if (seq == null) { return null; }
    // Any other child count returns null rather than throwing.
    if (ArrayLengths.objectArrayLength(seq.getChildren()) != 3) { return null; }
    KeyMaterial ret = new KeyMaterial();
    ret.setKeyInfo(KeyInfo.parse(seq.getChildren()[0]));
    ret.setParameters(RtpEncoding.fromAttribute(seq.getChildren()[1]));
    // The third child is cast directly, so a child of another type throws ClassCastException
    // instead of returning null.
    ret.setKeyData(((StringAttribute)seq.getChildren()[2]).getValueBytes());
    return ret;
  }

  public byte[] getKeyData() { return keyData; }
  public RtpEncoding getParameters() { return parameters; }
  public KeyInfo getKeyInfo() { return keyInfo; }
  public void setKeyData(byte[] keyData) { this.keyData = keyData; }
  public void setParameters(RtpEncoding parameters) { this.parameters = parameters; }
  public void setKeyInfo(KeyInfo keyInfo) { this.keyInfo = keyInfo; }

  public DerSequence toAsn1() {
    // All three fields must be set first, because getKeyInfo and getParameters are dereferenced
    // here.
    return new DerSequence(new Asn1Element[] { getKeyInfo().toAsn1(), getParameters().toAttribute(), new StringAttribute(getKeyData()) });
  }
}
