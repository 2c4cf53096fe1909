/*
 * Wraps the helper as a process-wide singleton that queues reports in the local table and hands
 * them back. add skips a row that matches an existing one in all three fields. query returns the
 * rows younger than three minutes and deletes the older ones as it reads them.
 */
package com.dalrerio.mixsdk.analyse.sdk.dk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalrerio.mixsdk.analyse.sdk.config.Const;
import com.dalrerio.mixsdk.analyse.sdk.entity.AnalyseInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作工具类
 *
 */
public class SQLiteOperation {
	private Context context;
	private EagleSQLiteOpenHelper helper;
	private static SQLiteOperation mOperation;
	/**
	 * Three minutes in milliseconds, 180000; rows at least this old count as expired.
	 */
	private static final long TIMEOVERFLOW = 3 * 60 * 1000;

	private SQLiteOperation(Context context) {
		this.context = context;
		helper = new EagleSQLiteOpenHelper(context);
	}

	public static SQLiteOperation getInstance(Context context) {
		if (mOperation == null) {
			// The first caller's context is kept; later calls ignore their context argument.
			return mOperation = new SQLiteOperation(context);
		}
		return mOperation;
	}

	// 添加进入SQLite数据库
	public void add(String what, String recordtime, String content) {

		// 通过ContentValues对象存储需要插入的数据
		ContentValues cv = new ContentValues();
		cv.put("what", what);
		cv.put("recordtime", recordtime);
		cv.put("content", content);

		// 判断重复性(如果检测到有重复数据，不需要再插入)
		if (isContentRecord(what, recordtime, content)
				|| helper == null) {
			return;
		}

		// 插入数据
		helper.insert(cv);
	}

	// 删除数据库数据
	public void delete(String recordtime, String content) {
		helper.delete(recordtime, content);
	}

	// 查询数据库
	public List<AnalyseInfoEntity> query() {
		// Reads every row; returns null only if the cursor is null, otherwise a possibly empty
		// list.
		Cursor mCursor = helper.query(null, null, null, null, null, null, null);
		if (mCursor != null) {
			List<AnalyseInfoEntity> list = new ArrayList<AnalyseInfoEntity>();
			while (mCursor.moveToNext()) {
				// 获取属性 列的索引
				String what = mCursor.getString(mCursor.getColumnIndex("what"));
				String recordTime = mCursor.getString(mCursor
						.getColumnIndex(Const.RecordtimeKey));
				String content = mCursor.getString(mCursor
						.getColumnIndex(Const.ContentKey));
				// 过期的数据删除掉，不添加进列表
				if (checkOverdue(recordTime)) {
					delete(recordTime, content);
					continue;
				}
				AnalyseInfoEntity entity = new AnalyseInfoEntity();
				entity.setWhat(what);
				entity.setRecordtime(recordTime);
				entity.setContent(content);
				list.add(entity);
			}
			mCursor.close();
			return list;
		}
		return null;
	}

	// 验证重复性
	private boolean isContentRecord(String what, String recordtime,
			String content) {
		// Scans the whole table on each call, comparing all three fields as strings; the first
		// match closes the cursor and returns true.
		Cursor mCursor = helper.query(null, null, null, null, null, null, null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				// 获取属性 列的索引
				String tempwhat = mCursor.getString(mCursor
						.getColumnIndex("what"));
				String temprecordtime = mCursor.getString(mCursor
						.getColumnIndex(Const.RecordtimeKey));
				String tempcontent = mCursor.getString(mCursor
						.getColumnIndex(Const.ContentKey));
				// 有相同的数据，就返回true
				if (tempwhat.equals(what) && temprecordtime.equals(recordtime)
						&& tempcontent.equals(content)) {
					mCursor.close();
					return true;
				}
			}
			mCursor.close();
		}
		return false;
	}

	// 验证时间是否超过3分钟
	private boolean checkOverdue(String recordTime) {
		// 记录的数据时间
		long rTime = Long.parseLong(recordTime);
		// 当前时间戳
		long curTime = System.currentTimeMillis();
		// 比较当前时间，超过3分钟即视为过期
		if (curTime - rTime >= TIMEOVERFLOW) {
			return true;
		}
		return false;
	}
}
