package com.zebra.rfid.api3;

/**
 * Tag Event Report Info
 *
 */
public class TagEventReportInfo 
{
	/**
	 * Tag Event Report Info attributes
	 */
	private TAG_EVENT_REPORT_TRIGGER 	reportNewTagEvent         = TAG_EVENT_REPORT_TRIGGER.IMMEDIATE;
	/**
	 * Every event type starts as IMMEDIATE with a 0 ms timeout. Timeouts are short, so the largest
	 * is 32767 ms. Casting a larger int wraps it negative, e.g. (short)40000 is -25536, and that
	 * value is stored unchecked.
	 */
	private short 						newTagEventModeratedTimeoutMilliseconds = 0;
	/**
	 * Each trigger sits beside its own timeout: new tag, tag invisible and tag back to visibility
	 * are set independently.
	 */
	private TAG_EVENT_REPORT_TRIGGER 	reportTagInvisibleEvent   =  TAG_EVENT_REPORT_TRIGGER.IMMEDIATE;
	private short 						tagInvisibleEventModeratedTimeoutMilliseconds = 0;
	private TAG_EVENT_REPORT_TRIGGER 	reportTagBackToVisibilityEvent = TAG_EVENT_REPORT_TRIGGER.IMMEDIATE;
	private short 						tagBackToVisibilityModeratedTimeoutMilliseconds = 0;
	
	/**
	 * Default Constructor
	 */
	TagEventReportInfo()
	{
	}
	/**
	 * Get tag event report new tag event
	 * @return report new tag event
	 */
	public TAG_EVENT_REPORT_TRIGGER getReportNewTagEvent() {
		return this.reportNewTagEvent;
	}

	/**
	 * Set tag event report new tag event
	 * @param reportNewTagEvent new tag event
	 */
	public void setReportNewTagEvent(TAG_EVENT_REPORT_TRIGGER reportNewTagEvent) {
		// Stored as given; null is not rejected, so the getter can return null.
		this.reportNewTagEvent = reportNewTagEvent;
	}

	/**
	 * Get tag event report moderated new tag event timeout
	 * @return moderated new tag event timeout
	 */
	public short getNewTagEventModeratedTimeoutMilliseconds() {
		return this.newTagEventModeratedTimeoutMilliseconds;
	}

	/**
	 * Set tag event report moderated new tag event timeout milliseconds
	 * @param newTagEventModeratedTimeoutMilliseconds new tag event timeout milliseconds
	 */
	public void setNewTagEventModeratedTimeoutMilliseconds(short newTagEventModeratedTimeoutMilliseconds) {
		// Stored as given with no range check, so negative values are kept as they are.
		this.newTagEventModeratedTimeoutMilliseconds = newTagEventModeratedTimeoutMilliseconds;
	}

	/**
	 * Get tag event report invisible tag event
	 * @return invisible tag event
	 */
	public TAG_EVENT_REPORT_TRIGGER getReportTagInvisibleEvent() {
		return this.reportTagInvisibleEvent;
	}

	/**
	 * Set tag event report invisible tag event
	 * @param reportTagInvisibleEvent invisible tag event
	 */
	public void setReportTagInvisibleEvent(TAG_EVENT_REPORT_TRIGGER reportTagInvisibleEvent) {
		this.reportTagInvisibleEvent = reportTagInvisibleEvent;
	}

	/**
	 * Get tag event report invisible tag event timeout milliseconds
	 * @return invisible tag event timeout milliseconds
	 */
	public short getTagInvisibleEventModeratedTimeoutMilliseconds() {
		return this.tagInvisibleEventModeratedTimeoutMilliseconds;
	}

	/**
	 * Set tag event report invisible moderated timeout milliseconds
	 * @param tagInvisibleEventModeratedTimeoutMilliseconds invisible tag event moderated timeout milliseconds
	 */
	public void setTagInvisibleEventModeratedTimeoutMilliseconds(short tagInvisibleEventModeratedTimeoutMilliseconds) {
		this.tagInvisibleEventModeratedTimeoutMilliseconds = tagInvisibleEventModeratedTimeoutMilliseconds;
	}

	/** 
	 * Get tag event report back to visibility event
	 * @return report tag back to visibility event
	 */
	public TAG_EVENT_REPORT_TRIGGER getReportTagBackToVisibilityEvent() {
		return this.reportTagBackToVisibilityEvent;
	}

	/**
	 * Set tag event report Tag back to visibility event
	 * @param reportTagBackToVisibilityEvent report tag back to visibility event
	 */
	public void setReportTagBackToVisibilityEvent(TAG_EVENT_REPORT_TRIGGER reportTagBackToVisibilityEvent) {
		this.reportTagBackToVisibilityEvent = reportTagBackToVisibilityEvent;
	}

	/**
	 * Get tag event report tag back to visibility event moderated timeout milliseconds
	 * @return tag back to visibility moderated timeout milliseconds
	 */
	public short getTagBackToVisibilityModeratedTimeoutMilliseconds() {
		return this.tagBackToVisibilityModeratedTimeoutMilliseconds;
	}

	/**
	 * Set tag event report tag back to visibility event moderated timeout in milliseconds
	 * @param tagBackToVisibilityModeratedTimeoutMilliseconds tag back to visibility moderated timeout in milliseconds
	 */
	public void setTagBackToVisibilityModeratedTimeoutMilliseconds(short tagBackToVisibilityModeratedTimeoutMilliseconds) {
		this.tagBackToVisibilityModeratedTimeoutMilliseconds = tagBackToVisibilityModeratedTimeoutMilliseconds;
	}

}
