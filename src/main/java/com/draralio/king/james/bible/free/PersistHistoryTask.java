/*
 * Writes a snapshot of an ActivityHistoryModel's historical records to the model's history file as
 * an XML document. The document has one history element with one record element per entry, holding
 * the flattened component name, time and weight. The list is copied under the model's lock so that
 * the slow file write runs without holding it. An IOException is logged, not thrown, so a failed
 * write leaves the caller unaffected.
 */
package com.draralio.king.james.bible.free;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the history records of a model to its history file, on the model's executor.
 */
final class PersistHistoryTask implements Runnable {
    final ActivityHistoryModel host;

    private PersistHistoryTask(ActivityHistoryModel model) {
        host = model;
    }

    /**
     * The byte argument is not read; this only delegates to the private constructor.
     */
    PersistHistoryTask(ActivityHistoryModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        List records;
        synchronized (host.lock) {
            records = new ArrayList(host.historicalRecords);
        }
        try {
            // MODE_PRIVATE replaces any earlier content of the file, so each run writes the whole
            // history again.
            FileOutputStream out = host.context.openFileOutput(host.historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "history");
                for (int i = 0; i < records.size(); i++) {
                    ActivityTimeWeight record = (ActivityTimeWeight) records.get(i);
                    serializer.startTag(null, "record");
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "record");
                }
                serializer.endTag(null, "history");
                serializer.endDocument();
            } finally {
                // This close runs in finally, so a serializer failure still releases the file
                // before the exception reaches the catch below.
                out.close();
            }
        } catch (IOException e) {
            Log.e(ActivityHistoryModel.TAG, "Could not write history file " + host.historyFileName, e);
        }
    }
}
