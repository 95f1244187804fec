/*
 * Each record element of the history XML becomes one ActivityTimeWeight, built from its activity,
 * time and weight attributes; other elements are skipped. The records are gathered in a local list
 * first and only join the model's shared list after the whole file has parsed, so a failure
 * partway adds nothing.
 */
package com.draralio.king.james.bible.free;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the history file of a model on its executor, puts the records before the ones chosen in
 * the meantime, and lets the main thread trim and sort them (ServiceInitRunnable).
 */
final class ReadHistoryTask implements Runnable {
    final ActivityHistoryModel host;

    private ReadHistoryTask(ActivityHistoryModel model) {
        host = model;
    }

    ReadHistoryTask(ActivityHistoryModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        List records = new ArrayList();
        try {
            // A missing file is the normal first-run case, so it returns quietly with the model
            // left as it is and no main-thread step posted.
            FileInputStream in = host.context.openFileInput(host.historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                // Parsing walks every event to END_DOCUMENT and keeps record start tags in file
                // order.
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "record".equals(parser.getName())) {
                        records.add(new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // No choice made yet.
            return;
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            // A read or parse error, or a bad number in an attribute, drops everything read so
            // far; the history stays as it was.
            Log.e(ActivityHistoryModel.TAG, "Could not read history file " + host.historyFileName, e);
            return;
        }
        // historicalRecords is shared with other threads through host.lock. For example, a file
        // with two records and one choice made since loading gives [file1, file2, choice].
        synchronized (host.lock) {
            host.historicalRecords.addAll(0, records);
            host.handler.post(new ServiceInitRunnable(this));
        }
    }
}
