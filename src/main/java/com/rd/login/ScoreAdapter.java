/*
 * Feeds a list view with score rows kept in an in-memory list: callers append entries, and getView
 * turns each entry into a row showing its time, score and name, reusing recycled rows through a
 * holder stored in the view's tag.
 */
package com.rd.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.config.AppConfig;
import com.rd.model.ScoreInfo;
import com.landerix.lib.R;

import java.util.ArrayList;
import java.util.List;

public final class ScoreAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ScoreInfo> scores = new ArrayList<ScoreInfo>();

	public ScoreAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends without notifying, so new entries appear only after notifyDataSetChanged runs, for
	 * example through clearScores or a call by the owner.
	 */
	public void addScore(ScoreInfo scoreInfo) {
		scores.add(scoreInfo);
	}

	public void clearScores() {
		scores.clear();
		notifyDataSetChanged();
	}

	private ScoreInfo itemAt(int position) {
		return this.scores == null ? null : this.scores.get(position);
	}

	@Override
	public int getCount() {
		return this.scores == null ? 0 : this.scores.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its three text views looked up once, then cached in the tag so
		// recycled rows skip the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.score_item, null);
			holder = new ViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.score_time);
			holder.scoreView = (TextView) convertView.findViewById(R.id.score_value);
			holder.nameView = (TextView) convertView.findViewById(R.id.score_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ScoreInfo score = itemAt(position);
		holder.timeView.setText(score.getCreatetime());
		holder.scoreView.setText(score.getScore());
		//名字太长就省略。最长7字
		String name = score.getName();
		// Shortening needs both the flag and more than 10 characters: a 12-character name shows
		// its first 7 characters plus "...", while a 10-character name shows unchanged.
		holder.nameView.setText(name.length() > 10 && AppConfig.shortenNames ? name.substring(0, 7) + "..." : name);
		return convertView;
	}

	final class ViewHolder {
		TextView timeView;
		TextView scoreView;
		TextView nameView;
	}
}
