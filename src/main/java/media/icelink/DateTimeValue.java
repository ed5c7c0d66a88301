/*
 * Wraps a Date together with the ASN.1 time encoding it came from, so a timestamp element can be
 * parsed and later re-encoded in the same form. parse picks the format from the element's runtime
 * class, and toAsn1 reverses that mapping.
 */
package media.icelink;

import java.util.Date;

class DateTimeValue {

 public DateTimeValue(Date date, TimestampFormat timeSource){

        setDate(date);
        setTimeSource(timeSource);
    }
 
private TimestampFormat timeSource;

 public TimestampFormat getTimeSource()
{
			return timeSource;
		}
 
/**
 * The constructor's setDate call replaces this initial Date, so a null date argument leaves the
 * field null.
 */
private Date date = new Date();

 public Date getDate()
{
			return date;
		}
public void setTimeSource(TimestampFormat value)
{
			timeSource = value;
		}
public void setDate(Date value)
{
			date = value;
		}

public static DateTimeValue parse(Asn1Element timestampElement)
{
			Asn1GeneralizedTime asn1GeneralizedTime = Asn1Utils.tryCast(timestampElement, Asn1GeneralizedTime.class);

			if (asn1GeneralizedTime != null)
			{
				return new DateTimeValue(asn1GeneralizedTime.getDate(), TimestampFormat.Utc);
			}
			else
			{
				GeneralizedTime generalizedTime = Asn1Utils.tryCast(timestampElement, GeneralizedTime.class);

				if (generalizedTime != null)
				{
					return new DateTimeValue(generalizedTime.getDate(), TimestampFormat.Generalized);
				}
			}

			return null;
		}

public Asn1Element toAsn1()
{
			
	if(Asn1Utils.isEqual(getTimeSource(), TimestampFormat.Utc)){
			
		return new Asn1GeneralizedTime(getDate());
	}else if(Asn1Utils.isEqual(getTimeSource(), TimestampFormat.Generalized)){
		
		return new GeneralizedTime(getDate());
	}
	
	 
	// Reached when timeSource matches neither format.
	return null;
}
}
