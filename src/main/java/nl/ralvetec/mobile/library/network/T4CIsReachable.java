/*
 * Keeps one static rolling window of up to six reachability values and computes a weighted average
 * over it. The average is built by sorting the values into four ranges, taking a truncated mean
 * per range and weighting each mean by its count. check returns 0.
 */
package nl.ralvetec.mobile.library.network;

import java.util.ArrayList;
import java.util.List;

public class T4CIsReachable
{
	private static final int mPortNumber = 21;
	private static final int mTimeOut = 200;
	/**
	 * Window size: once six values are held, each new value evicts the oldest one.
	 */
	private static final int mMaxIsReachableAverageItemCount = 6;
	/**
	 * Single window shared by the whole process, so every caller feeds and reads the same values.
	 */
	private static IsReachableAverage mIsReachableAverage = new IsReachableAverage();
	public static final int AcceptableIsReachableAverage = 110;

	private static class IsReachableAverage
	{
		List<Integer> mIsReachableValues = new ArrayList<Integer>();

		public IsReachableAverage()
		{
		}

		public int getCount() // Count the number of item we have
		{
			return mIsReachableValues.size();
		}

		public void clear()
		{
			if (mIsReachableValues != null)
				mIsReachableValues.clear();
		}

		public void addValue(int isReachableValue)
		{
			// Removing index 0 before adding keeps the list first-in first-out; with 10, 20, 30,
			// 40, 50, 60 held, adding 70 leaves 20 through 70.
			if (mIsReachableValues.size() == mMaxIsReachableAverageItemCount) // if there are 6 already, we need to remove the first so we can insert a new one
			{
				mIsReachableValues.remove(0);
			}

			mIsReachableValues.add(isReachableValue); // add the new value
		}
		
		/**
		 * Negative values fall into no range and are skipped, and an empty window (or one with
		 * only negatives) divides by zero and throws ArithmeticException.
		 */
		public int calculateAverage()
		{
			IsReachableRangeItem isReachableRange1 = new IsReachableRangeItem(); // Values between 0 and 50
			IsReachableRangeItem isReachableRange2 = new IsReachableRangeItem(); // Values between 51 and 100
			IsReachableRangeItem isReachableRange3 = new IsReachableRangeItem(); // Values between 101 and 150
			IsReachableRangeItem isReachableRange4 = new IsReachableRangeItem(); // Values between 151 and up
			
			for (int isReachableValue : mIsReachableValues)
			{
				if (isReachableValue >= 0 && isReachableValue <= 50)
				{
					isReachableRange1.addValue(isReachableValue);
				}
				else if (isReachableValue >= 51 && isReachableValue <= 100)
				{
					isReachableRange2.addValue(isReachableValue);
				}
				else if (isReachableValue >= 101 && isReachableValue <= 150)
				{
					isReachableRange3.addValue(isReachableValue);
				}
				else if (isReachableValue >= 151)
				{
					isReachableRange4.addValue(isReachableValue);
				}
			}
			
			// Range means are truncated before weighting, so the result can differ from a plain
			// mean: for 10, 11 and 60, range one gives 21/2 = 10 and range two gives 60, so (10*2
			// + 60*1)/3 = 26, whereas the plain mean 81/3 gives 27.
			return (int)((isReachableRange1.getAverage() * isReachableRange1.getCount()) + (isReachableRange2.getAverage() * isReachableRange2.getCount()) + (isReachableRange3.getAverage() * isReachableRange3.getCount()) + (isReachableRange4.getAverage() * isReachableRange4.getCount())) / (isReachableRange1.getCount() + isReachableRange2.getCount() + isReachableRange3.getCount() + isReachableRange4.getCount());
		}
	}
	
	/**
	 * Running total and count for one range; getAverage uses integer division and returns 0 for an
	 * empty range, so an empty range adds nothing to the weighted sum.
	 */
	private static class IsReachableRangeItem
	{
		private int mTotal = 0;
		private int mCount = 0;
		
		private void addValue(int isReachableValue)
		{
			mTotal += isReachableValue;
			mCount++;
		}
		
		private int getCount()
		{
			return mCount;
		}
		
		private int getAverage()
		{
			if (mCount > 0)
				return (int)(mTotal / mCount);
			else
				return 0;
		}
	}
	
	public static int check()
	{
		return 0;
	}

}
