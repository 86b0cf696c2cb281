/*
 * Tracks activities from creation to destruction through lifecycle callbacks registered on the
 * Application, using one shared instance. init must run before the activities to be tracked are
 * created. Calling init again moves the callbacks to the new Application and forgets the earlier
 * activities.
 */
package com.ralvavia.lookmovieenglish.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the app's live activities, so they can all be finished at once. */
class ActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()
    private var application: Application? = null

    fun init(application: Application) {
        // Unregistering the previous Application first keeps a repeated init from delivering each
        // callback, and adding each activity, twice.
        this.application?.unregisterActivityLifecycleCallbacks(this)
        activities.clear()
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finishAllActivities() {
        // Loops over a copy so the loop does not break if the list changes meanwhile; activities
        // already finishing are skipped.
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        /**
         * Created eagerly with the class, so getInstance never returns null.
         */
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}
