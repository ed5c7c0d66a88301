/*
 * Clamps values and combines width-height ranges, treating any negative number as an unset bound.
 * With two non-negative inputs, minInt and minDouble combine them through MathUtils.maxInt and
 * maxDouble, and maxInt and maxDouble through the MathUtils min versions. The range methods apply
 * these per width and height.
 */
package media.icelink;

class MinMaxHelper {
	/**
	 * A negative min or max skips that side, so clampDouble(5, -1, -1) returns 5 unchanged.
	 */
	public static double clampDouble(double value, double min, double max) {
		if (min >= 0) {
			value = MathUtils.maxDouble(min, value);
		}
		if (max >= 0) {
			value = MathUtils.minDouble(max, value);
		}
		return value;
	}

	public static int clampInt(int value, int min, int max) {
		if (min >= 0) {
			value = MathUtils.maxInt(min, value);
		}
		if (max >= 0) {
			value = MathUtils.minInt(max, value);
		}
		return value;
	}

	/**
	 * Min is applied first and max second. A null best takes the first bound present, so with best
	 * null and both bounds set, min becomes best and is then combined with max.
	 */
	public static Size3 mergeRanges(Size3 best, Size3 min, Size3 max) {

		// min constraint
		if (min != null) {
			// no current best?
			if (best == null) {
				// just take min as best
				best = min;
			}
			// we have a current best
			else
			{
				// compute new best
				best = new Size3(
					MinMaxHelper.minInt(best.getWidth(), min.getWidth()),
					MinMaxHelper.minInt(best.getHeight(), min.getHeight())
				);
			}
		}

		// max constraint
		if (max != null)
		{
			// no current best?
			if (best == null) {
				// just take max as best
				best = max;
			}
			// we have a current best
			else {
				// compute new best
				best = new Size3(
					MinMaxHelper.maxInt(best.getWidth(), max.getWidth()),
					MinMaxHelper.maxInt(best.getHeight(), max.getHeight())
				);
			}
		}

		// return best
		return best;
	}

	public static double minDouble(double d1, double d2) {
		if (d1 < 0) {
			return d2;
		}
		if (d2 < 0) {
			return d1;
		}
		return MathUtils.maxDouble(d1, d2);
	}

	/**
	 * A negative argument counts as unset and the other is returned as is: minInt(-1, 7) gives 7,
	 * and minInt(4, -2) gives 4.
	 */
	public static int minInt(int i1, int i2) {
		if (i1 < 0) {
			return i2;
		}
		if (i2 < 0) {
			return i1;
		}
		return MathUtils.maxInt(i1, i2);
	}

	/**
	 * A null on one side returns the other, so two nulls give null; otherwise each dimension goes
	 * through minInt.
	 */
	public static Size3 unionRange(
		Size3 range1,
		Size3 range2
	) {
		// null cases
		if (range1 == null) {
			return range2;
		}
		if (range2 == null) {
			return range1;
		}

		// union range
		return new Size3(
			MinMaxHelper.minInt(range1.getWidth(), range2.getWidth()),
			MinMaxHelper.minInt(range1.getHeight(), range2.getHeight())
		);
	}

	public static double maxDouble(double d1, double d2) {
		if (d1 < 0) {
			return d2;
		}
		if (d2 < 0) {
			return d1;
		}
		return MathUtils.minDouble(d1, d2);
	}

	/**
	 * Same unset rule as minInt: maxInt(-1, 7) gives 7.
	 */
	public static int maxInt(int i1, int i2) {
		if (i1 < 0) {
			return i2;
		}
		if (i2 < 0) {
			return i1;
		}
		return MathUtils.minInt(i1, i2);
	}

	/**
	 * A null on one side returns the other; otherwise each dimension goes through maxInt, where a
	 * negative width like -1 against 640 gives 640.
	 */
	public static Size3 intersectRange(
			Size3 range1,
			Size3 range2
	) {
		// null cases
		if (range1 == null) {
			return range2;
		}
		if (range2 == null) {
			return range1;
		}

		// intersect range
		return new Size3(
			MinMaxHelper.maxInt(range1.getWidth(), range2.getWidth()),
			MinMaxHelper.maxInt(range1.getHeight(), range2.getHeight())
		);
	}
}
