package com.zebra.rfid.api3;

/**
 * Post-filter settings: two tag patterns, the match pattern between them, and an RSSI range whose
 * use is switched by a separate flag.
 */
public class PostFilter 
{
	/**
	 * Constructor
	 */
	
	public PostFilter()
	{
		 // The patterns and the range object always exist, so callers can set their fields without
		 // null checks. The match pattern starts at A.
		 TagPatternA = new TagPatternBase();
		 TagPatternB = new TagPatternBase();
		 matchPattern  = FILTER_MATCH_PATTERN.A;
		 rssiRangeFilterUsed  = false;
		 RssiRangeFilter = new RssiRangeFilter();
	}
	
	/**
	 * TagPatternA attributes
	 */
	
	public  TagPatternBase TagPatternA;	
	
	/**
	 * TagPatternB attributes
	 */
	
	public  TagPatternBase TagPatternB;	
	
	/**
	 * Match pattern and RSSI range filter
	 */
	private FILTER_MATCH_PATTERN matchPattern;	
	/**
	 * The range object always exists; only this flag tells whether it is marked as used.
	 */
	private boolean rssiRangeFilterUsed;	
	public RssiRangeFilter RssiRangeFilter;	
	
	/**
	 * Get Post Filter Match Pattern
	 */	
	public FILTER_MATCH_PATTERN getPostFilterMatchPattern()
	{
		return(matchPattern);
	}
	
	/**
	 * Set Post Filter Match Pattern
	 */	
	public void setPostFilterMatchPattern(FILTER_MATCH_PATTERN m_postFilterMatchPattern)
	{
		matchPattern = m_postFilterMatchPattern;
	}
	
	/**
	 * Check if RSSI Range Filter is used
	 */	
	public boolean isRSSIRangeFilterUsed()
	{
		return(rssiRangeFilterUsed);
	}
	
	/**
	 * Set RSSI Range Filter
	 */	
	public void setRSSIRangeFilter(boolean m_rssiRangeFilter)
	{
		rssiRangeFilterUsed = m_rssiRangeFilter;
	}
}
