/*
 * Keeps one shared model per key of the activities that resolve an intent, ordered against a
 * history of past choices kept in a file. getInstance creates or reuses the model and queues a
 * background read of that history. setIntent fills the activity list from the package manager.
 * chooseActivity and setDefaultActivity add weighted records, which trims the history, queues a
 * background write, re-sorts and notifies observers. addHistoricalRecord, setIntent and
 * sortAndNotify change the shared lists and flags only under lock, and the read and write helpers
 * are handed this model.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the activities that can handle an intent and ranks them by a history
 * of previous choices that is persisted to a file.
 */
class ActivityHistoryModel extends DataSetObservable {
    private Checker onChooseListener;
    final String historyFileName;
    private Intent intent;
    final Context context;
    
    private final List activities;
    private ListsListener sorter;
    
    private int historyLimit;
    final List historicalRecords;
    private boolean shouldReadHistory;
    private boolean historyReadStarted;
    /**
     * Marks history changes not yet queued for writing; getInstance only queues a read while both
     * this and shouldReadHistory are true.
     */
    boolean shouldPersist;
    /**
     * new Handler() binds to the Looper of the thread that first asks getInstance for this key, so
     * that thread needs one.
     */
    final Handler handler;
    final Object lock;
    
    static final String TAG = ActivityHistoryModel.class.getSimpleName();
    private static final Object sLock = new Object();
    private static final Map sRegistries;
    /**
     * A single worker thread, so history reads and writes from every model run one at a time in
     * the order they were queued.
     */
    private static final Executor sExecutor;
    
    /**
     * Keeps the application context since the model stays in the static registry. Example: key
     * share_history becomes share_history.xml, a.xml stays as is, and an empty or null key leaves
     * no file name, so nothing is ever read or written.
     */
    private ActivityHistoryModel(final Context context, final String s) {
        super();
        this.activities = new ArrayList();
        this.historyLimit = 50;
        this.historicalRecords = new ArrayList();
        this.shouldReadHistory = true;
        this.historyReadStarted = false;
        this.shouldPersist = true;
        this.lock = new Object();
        this.handler = new Handler();
        this.sorter = new ResolveInfoRanker(this, (byte)0);
        this.context = context.getApplicationContext();
        if (!TextUtils.isEmpty(s) && !s.endsWith(".xml")) {
            this.historyFileName = s + ".xml";
            return;
        }
        this.historyFileName = s;
    }
    
    /**
     * Equal keys return the same instance. A new model starts with both flags true, so its first
     * lookup marks the read as started and queues a ReadHistoryTask when a file name exists. sLock
     * is always taken before the instance lock, so other code must not nest them the other way
     * round.
     */
    public static ActivityHistoryModel getInstance(final Context context, final String key) {
    	ActivityHistoryModel instance;
        synchronized (ActivityHistoryModel.sLock) {
            instance = (ActivityHistoryModel) ActivityHistoryModel.sRegistries.get(key);
            if (instance == null) {
                instance = new ActivityHistoryModel(context, key);
                ActivityHistoryModel.sRegistries.put(key, instance);
            }
            synchronized (instance.lock) {
                if (instance.shouldReadHistory && instance.shouldPersist) {
                    instance.shouldReadHistory = false;
                    instance.historyReadStarted = true;
                    if (!TextUtils.isEmpty(instance.historyFileName)) {
                        ActivityHistoryModel.sExecutor.execute(new ReadHistoryTask(instance, (byte)0));
                    }
                }
            }
        }
        return instance;
    }
    
    private boolean addHistoricalRecord(final ActivityTimeWeight activityTimeWeight) {
        boolean b = true;
        synchronized (this.lock) {
            if (this.historicalRecords.add(activityTimeWeight)) {
                this.shouldPersist = true;
                this.trimHistory();
                synchronized (this.lock) {
                    // The constructor is private and getInstance sets historyReadStarted on a
                    // model's first lookup, so this check passes for every model.
                    if (!this.historyReadStarted) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // shouldPersist was set just above, so each successful add queues a write
                    // unless there is no file name, and re-arms shouldReadHistory.
                    if (this.shouldPersist) {
                        this.shouldPersist = false;
                        this.shouldReadHistory = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            ActivityHistoryModel.sExecutor.execute(new PersistHistoryTask(this, (byte)0));
                        }
                    }
                }
                this.sortAndNotify();
                return b;
            }
            b = false;
        }
        return b;
    }
    
    /**
     * With no sorter or no activities this neither sorts nor notifies; otherwise the sorter gets
     * the live activity list and a read-only view of the history.
     */
    final void sortAndNotify() {
        synchronized (this.lock) {
            if (this.sorter != null && !this.activities.isEmpty()) {
                this.sorter.onListsUpdated(this.activities, Collections.unmodifiableList((List<?>)this.historicalRecords));
                this.notifyChanged();
            }
        }
    }
    
    /**
     * Called under lock. Example: 53 records with the limit 50 gives trimSize 3, so the three
     * oldest records at index 0 are removed; 50 or fewer records leave the list unchanged.
     */
    final void trimHistory() {
        final List historicalRecords = this.historicalRecords;
        for (int size = historicalRecords.size(), trimSize = size - this.historyLimit; trimSize > 0; --trimSize) {
            this.shouldPersist = true;
            historicalRecords.remove(0);
        }
    }
    
    public final int getActivityCount() {
        synchronized (this.lock) {
            return this.activities.size();
        }
    }
    
    /**
     * Matches by reference, so only the ResolveInfo objects held in the list are found; anything
     * else yields -1.
     */
    public final int getActivityIndex(final ResolveInfo activity) {
        final List activities = this.activities;
        for (int size = activities.size(), i = 0; i < size; ++i) {
            if (((WeightedResolveInfo) activities.get(i)).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }
    
    public final ResolveInfo getActivity(final int index) {
        synchronized (this.lock) {
            return ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
    }
    
    /**
     * Passing the same Intent object is a no-op even if its contents changed. A different one
     * rebuilds the list from queryIntentActivities with no flags, and null empties the list and
     * notifies observers.
     */
    public final void setIntent(final Intent intent) {
        synchronized (this.lock) {
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            this.activities.clear();
            if (this.intent != null) {
                final List<ResolveInfo> queryIntentActivities = this.context.getPackageManager().queryIntentActivities(this.intent, 0);
                for (int size = queryIntentActivities.size(), i = 0; i < size; ++i) {
                    final ResolveInfo resolveInfo = queryIntentActivities.get(i);
                    this.activities.add(new WeightedResolveInfo(this, resolveInfo));
                }
                this.sortAndNotify();
            } else {
                this.notifyChanged();
            }
        }
    }
    
    public final void setOnChooseActivityListener(final Checker onChooseActivityListener) {
        this.onChooseListener = onChooseActivityListener;
    }
    
    /**
     * Copies the current intent with an explicit component for the chosen entry. If a listener is
     * set and check() returns true, null is returned and nothing is recorded; otherwise a record
     * of weight 1.0 with the current time is added.
     */
    public final Intent chooseActivity(final int index) {
        final WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities.get(index);
        final ComponentName componentName = new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name);
        final Intent intent = new Intent(this.intent);
        intent.setComponent(componentName);
        if (this.onChooseListener != null) {
            final Intent intent2 = new Intent(intent);
            if (this.onChooseListener.check()) {
                return null;
            }
        }
        this.addHistoricalRecord(new ActivityTimeWeight(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }
    
    public final ResolveInfo getDefaultActivity() {
        synchronized (this.lock) {
            if (this.activities.isEmpty()) {
                return null;
            }
            return ((WeightedResolveInfo) activities.get(0)).resolveInfo;
        }
    }
    
    /**
     * The record weight is the first entry's weight minus the chosen entry's weight plus 5.0.
     * Example: 3.0 and 1.5 give 6.5.
     */
    public final void setDefaultActivity(final int n) {
        final WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities.get(n);
        final WeightedResolveInfo weightedResolveInfo2 = (WeightedResolveInfo) activities.get(0);
        float n2;
        if (weightedResolveInfo2 != null) {
            n2 = weightedResolveInfo2.weight - weightedResolveInfo.weight + 5.0f;
        }
        else {
            n2 = 1.0f;
        }
        this.addHistoricalRecord(new ActivityTimeWeight(new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name), System.currentTimeMillis(), n2));
    }
    
    static {
        sRegistries = new HashMap();
        sExecutor = Executors.newSingleThreadExecutor();
    }
}
