/*
 * Tracks the app's open activities as one shared stack of short class names, paired with each
 * activity's hash code to tell instances apart. Callers push when an activity appears and pop when
 * it goes away, and getStackPath renders the stack from bottom to top. Every read and write locks
 * on the class object, which is also the lock used when the singleton is created.
 */
package app.player;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile ActivityStack instance;
    /**
     * The two stacks move in lockstep, so index i of each describes the same activity.
     */
    private Stack<String> activityNames = new Stack<String>();
    private Stack<Integer> activityHashes = new Stack<Integer>();

    public static ActivityStack getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }
        }
        return instance;
    }

    public static String getActivityName(Activity activity) {

        String packageName = activity.getComponentName().getClassName();
        // Keeps only the simple class name, so a.b.MainActivity becomes MainActivity; a name with
        // no dot is returned whole.
        int index = packageName.lastIndexOf('.');
        if (index != -1) {
            packageName = packageName.substring(index + 1);
        }
        return packageName;
    }

    public void pushActivity(Activity activity) {
        String name = getActivityName(activity);
        int hashcode = activity.hashCode();
        synchronized (ActivityStack.class) {
            if (activityNames.isEmpty()) {
                activityNames.push(name);
                activityHashes.push(hashcode);
            } else if (!activityHashes.get(activityHashes.size() - 1).equals(hashcode)) {
                activityNames.push(name);
                activityHashes.push(hashcode);
            }
        }
    }

    public void popActivity(Activity activity) {
        String name = getActivityName(activity);
        int hashcode = activity.hashCode();
        synchronized (ActivityStack.class) {
            // Pops only when this activity is on top; an activity lower down or not present leaves
            // the stack unchanged.
            if ((!activityNames.isEmpty()) && (activityHashes.get(activityHashes.size() - 1).equals(hashcode))) {
                activityNames.pop();
                activityHashes.pop();
            }
        }
    }

    public String getStackPath() {
        StringBuilder sb = new StringBuilder();
        synchronized (ActivityStack.class) {
            int sz = activityNames.size();
            // Joins names bottom first with '-', so Main then Detail gives "Main-Detail"; an empty
            // stack gives an empty string.
            for (int i = 0; i < sz; ++i) {
                if (i != 0) {
                    sb.append('-');
                }
                sb.append(activityNames.elementAt(i));
            }
        }
        return sb.toString();
    }
}
