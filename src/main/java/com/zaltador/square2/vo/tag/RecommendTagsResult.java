/*
 * Reuses TagsNameResult, so the recommended tags are read from "tags" the same way.
 */
package com.zaltador.square2.vo.tag;

/**
 * The answer of tags/recommendtag, the same shape as a tag-name list.
 */
public class RecommendTagsResult extends TagsNameResult {

	private static final long serialVersionUID = -7720146938275110592L;
}
