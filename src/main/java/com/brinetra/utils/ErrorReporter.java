/*
 * Builds a text report for each problem handed to saveHandledException and for each uncaught
 * exception, and saves it as a private app file. The report holds the time, the stack trace,
 * params, then state. Init must run first: it stores the application context and installs the
 * singleton as the default uncaught-exception handler, chaining to the handler it replaces. Until
 * Init has run, the context is null and reports are silently dropped. After each save, the oldest
 * files over the configured limit are deleted. CheckErrorsAndSendMailIfUserApproves later asks the
 * player about every saved report and deletes them on either answer.
 */
package com.brinetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinetra.divide.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Saves a report (stack trace, params and game state) as a file among the app's files for every
 * problem handed to it and for every uncaught exception, keeping at most crashReport_FileLimit of
 * them, and offers to mail the saved reports.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler
{
	/**
	 * Marks report files among the app's files; getReports keeps only names starting with it.
	 */
	private static final String PREFIX = "report-";
	private static ErrorReporter instance;
	/**
	 * Static so the static saveHandledException can use it; it is null until Init.
	 */
	private static Context context;
	/**
	 * The stamp used in the last report's file name; it only grows, so names stay unique. Two
	 * reports in the same millisecond 1000 get stamps 1000 and 1001.
	 */
	private static long lastStamp = 0;
	/**
	 * Receives each uncaught exception after the report is saved; it is null if no handler was
	 * installed before Init.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;

	public static synchronized ErrorReporter getInstance()
	{
		if (instance == null)
			instance = new ErrorReporter();
		return instance;
	}

	/**
	 * Remembers the app's context and becomes the handler of uncaught exceptions, once.
	 */
	public void Init(Context ctx)
	{
		context = ctx.getApplicationContext();
		// Without this check, a second Init would store this object as previousHandler, and
		// uncaughtException would then call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		// Saves first, so the report is on disk before the previous handler runs, which may end
		// the process.
		saveHandledException(null, e, null);
		if (previousHandler != null)
			previousHandler.uncaughtException(thread, e);
	}

	/**
	 * Synchronized so concurrent callers never share a stamp or prune the files at the same time;
	 * params and state may be null.
	 */
	public static synchronized void saveHandledException(Hashtable<String, Object> state, Throwable e, HashMap<String, String> params)
	{
		if (context == null)
			return;
		StringWriter report = new StringWriter();
		PrintWriter out = new PrintWriter(report);
		out.println(new Date());
		e.printStackTrace(out);
		if (params != null)
			for (Map.Entry<String, String> p : params.entrySet())
				out.println(p.getKey() + "=" + p.getValue());
		if (state != null)
			for (Map.Entry<String, Object> s : state.entrySet())
				out.println(s.getKey() + "=" + s.getValue());
		out.flush();
		// If the clock has not passed the last stamp, the next number is used instead: last 1500
		// and clock 1400 gives 1501.
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		try
		{
			OutputStreamWriter w = new OutputStreamWriter(context.openFileOutput(PREFIX + lastStamp, Context.MODE_PRIVATE), "UTF-8");
			w.write(report.toString());
			w.close();
		} catch (Exception ex)
		{
			// A failed write skips pruning, so existing reports are kept.
			return;
		}
		// The list runs oldest first, so deleting from its start drops the oldest. With 7 files
		// and a limit of 5, indexes 0 and 1 are deleted.
		ArrayList<String> reports = getReports();
		// The limit is read from a string resource, which must hold a plain integer or parseInt
		// throws.
		int limit = Integer.parseInt(context.getString(R.string.crashReport_FileLimit));
		for (int i = 0; i < reports.size() - limit; i++)
			context.deleteFile(reports.get(i));
	}

	/**
	 * The saved reports' file names, oldest first.
	 */
	private static ArrayList<String> getReports()
	{
		ArrayList<String> reports = new ArrayList<String>();
		for (String name : context.fileList())
			if (name.startsWith(PREFIX))
				reports.add(name);
		// The names differ only in their decimal stamps, so a string sort puts them in time order
		// while all stamps have the same number of digits.
		Collections.sort(reports);
		return reports;
	}

	public void CheckErrorsAndSendMailIfUserApproves(final Activity activity)
	{
		// Captured when the dialog is built, so reports saved while it is open are neither mailed
		// nor deleted by this answer.
		final ArrayList<String> reports = getReports();
		if (reports.isEmpty())
			return;
		final String subject = activity.getString(R.string.crashReport_ErrorMailSubject);
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The body starts with the same text as the dialog's message; each report line
				// then follows on a new line.
				StringBuilder body = new StringBuilder(activity.getString(R.string.crashReport_MailBody));
				for (String name : reports)
				{
					// the reports are read only for a mail; either answer clears them
					if (which == DialogInterface.BUTTON_POSITIVE)
					{
						try
						{
							BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(name), "UTF-8"));
							for (String line = in.readLine(); line != null; line = in.readLine())
								body.append('\n').append(line);
							in.close();
						} catch (Exception e)
						{
							// An unreadable report puts the exception's text into the mail
							// instead, and the file is still deleted below.
							body.append('\n').append(e);
						}
					}
					// Runs for either button, so answering no discards the reports.
					context.deleteFile(name);
				}
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					Intent mail = new Intent(Intent.ACTION_SEND);
					mail.setType("message/rfc822");
					mail.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.crashReport_MailAddress) });
					mail.putExtra(Intent.EXTRA_SUBJECT, subject);
					mail.putExtra(Intent.EXTRA_TEXT, body.toString());
					activity.startActivity(Intent.createChooser(mail, subject));
				}
			}
		};
		// Both buttons share one listener, which tells them apart by which.
		new AlertDialog.Builder(activity)
				.setTitle(subject)
				.setMessage(R.string.crashReport_MailBody)
				.setPositiveButton(android.R.string.yes, answer)
				.setNegativeButton(android.R.string.no, answer)
				.show();
	}
}
