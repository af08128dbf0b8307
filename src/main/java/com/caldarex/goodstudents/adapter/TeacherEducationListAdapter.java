/*
 * Reuses the work experience rows unchanged for education entries and passes its list and context
 * straight to the parent.
 */
package com.caldarex.goodstudents.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 教育经历列表: 与工作经历同样的行 (start, end, desc)。
 */
public class TeacherEducationListAdapter extends WorkExperienceAdapter {

	public TeacherEducationListAdapter(List<Map<String, String>> mList, Context context) {
		super(mList, context);
	}
}
