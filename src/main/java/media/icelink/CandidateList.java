/*
 * Holds an array of EntryList2 candidates, converts it to and from a DER sequence with one child
 * per candidate, and finds the first entry that matches a set of ids.
 */
package media.icelink;

import java.util.ArrayList;

class CandidateList
{

	public CandidateList()
	{
	}

	public CandidateList(EntryList2[] candidates)
	{
		this.setCandidates(candidates);
	}

	/**
	 * Returns null when the element is not a DerSequence. Children are parsed in order, so
	 * candidate order follows the encoding.
	 */
	public static CandidateList fromDescription(Asn1Element description)
	{
		DerSequence dSeq = Asn1Utils.asType(description, DerSequence.class);
		if (dSeq != null)
		{
			CandidateList list = new CandidateList();
			ArrayList<EntryList2> candidates = new ArrayList<EntryList2>();
			Asn1Element entryDes[] = dSeq.getChildren();
			for (Asn1Element e : entryDes)
			{
				candidates.add(EntryList2.parse(e));
			}
			list.setCandidates(candidates.toArray(new EntryList2[0]));
			return list;
		}

		return null;
	}

	public IdEntry findMatch(long[] ids)
	{
		if (this.getCandidates() != null)
		{
			// Lists are tried in array order and the first non-null match wins. The result is null
			// when candidates is unset or nothing matches.
			for (EntryList2 list : this.getCandidates())
			{
				IdEntry candidate = list.findByIds(ids);
				if (candidate != null)
				{
					return candidate;
				}
			}
		}

		return null;
	}

	public EntryList2[] getCandidates(){return candidates;}
	public void setCandidates(EntryList2[] value){this.candidates = value;}
	private EntryList2[] candidates;

	public Asn1Element toDescription()
	{
		ArrayList<Asn1Element> arr = new ArrayList<Asn1Element>();
		for (EntryList2 c : this.getCandidates())
		{
			arr.add(c.toDer());
		}

		return new DerSequence(arr.toArray(new Asn1Element[0]));
	}

}
