/*
 * Holds an RSSI window: a MATCH_RANGE choice and lower and upper peak RSSI limits stored as
 * shorts. Each setter stores its value exactly as given, so keeping the lower limit at or below
 * the upper limit is up to the caller.
 */
package com.zebra.rfid.api3;

public class RssiRangeFilter {

	/**
	 * Constructor
	 */
	
	public RssiRangeFilter()
	{
		peakRSSILowerLimit = 0;
		peakRSSIUpperLimit = 0;
	}
	
	/**
	 * Post filter attributes
	 */
	private MATCH_RANGE matchRange;
	/**
	 * Both limits start at 0, while matchRange stays null until setMatchRange is called.
	 */
	private short		peakRSSILowerLimit;
	private short		peakRSSIUpperLimit;
	
	/**
	 * @return matchRange.(Type:-MATCH_RANGE)
	 */	
	public MATCH_RANGE getMatchRange()
	{
		return(matchRange);
	}
	
	/**
	 * @param m_matchRange.(Type:-MATCH_RANGE)
	 */	
	public void setMatchRange(MATCH_RANGE m_matchRange)
	{
		matchRange = m_matchRange;
	}
	
	/**
	 * @return peakRSSILowerLimit.(Type:-short)
	 */	
	public short getPeakRSSILowerLimit()
	{
		return(peakRSSILowerLimit);
	}
	
	/**
	 * @param m_peakRSSILowerLimit.(Type:-short)
	 */	
	public void setPeakRSSILowerLimit(short m_peakRSSILowerLimit)
	{
		peakRSSILowerLimit = m_peakRSSILowerLimit;
	}
	
	/**
	 * @return peakRSSIUpperLimit.(Type:-short)
	 */	
	public short getPeakRSSIUpperLimit()
	{
		return(peakRSSIUpperLimit);
	}
	
	/**
	 * @param m_peakRSSIUpperLimit.(Type:-short)
	 */	
	public void setPeakRSSIUpperLimit(short m_peakRSSIUpperLimit)
	{
		peakRSSIUpperLimit = m_peakRSSIUpperLimit;
	}
}
