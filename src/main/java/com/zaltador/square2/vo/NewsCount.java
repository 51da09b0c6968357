/*
 * A response that carries unread counters: a total plus separate counts for replies, second
 * replies, messages, asks and thanks. reduceSummary lowers the total and never lets it go below
 * zero. Instances are ordered by that total alone.
 */
package com.zaltador.square2.vo;

public class NewsCount extends ResponseState implements Comparable<NewsCount>{

	private static final long serialVersionUID = -8362685355544121788L;

	private int count;
	private int replyme_count;
	private int replyme2_count;
	private int message_count;
	private int askme_count;
	private int thank_count;
	
	@Override
	public int compareTo(NewsCount another) {
		// Starts at 1, so a null argument sorts after this instance. For example, totals of 3 and
		// 5 give -1, equal totals give 0, and the per-type counters are never compared.
		int i = 1;
		if(another != null){
			if(count == another.count)
				i = 0;
			else if(count < another.count)
				i = -1;
		}
		return i;
	}

	/**
	 * Subtracts num from the total and stops at zero, so a total of 2 reduced by 5 becomes 0. The
	 * per-type counters stay unchanged, so the total can end up smaller than their sum.
	 */
	public void reduceSummary(int num){
		count -= num;
		if(count < 0)
			count = 0;
	} 
	
	public int getPrivateMsgCount() {
		return message_count;
	}

	public void setPrivateMsgCount(int privateMsgCount) {
		this.message_count = privateMsgCount;
	}

	public int getReplyMe2Count() {
		return replyme2_count;
	}

	public void setReplyMe2Count(int replyMe2Count) {
		this.replyme2_count = replyMe2Count;
	}
	
	public int getReplyMeCount() {
		return replyme_count;
	}

	public void setReplyMeCount(int answerMeCount) {
		this.replyme_count = answerMeCount;
	}

	public int getSumCount() {
		return count;
	}

	public void setSumCount(int sumCount) {
		this.count = sumCount;
	}

	public int getAskMeCount() {
		return askme_count;
	}

	public void setAskMeCount(int askMeCount) {
		this.askme_count = askMeCount;
	}

	public int getThanksMeCount() {
		return thank_count;
	}

	public void setThanksMeCount(int thanksMeCount) {
		this.thank_count = thanksMeCount;
	}
}
