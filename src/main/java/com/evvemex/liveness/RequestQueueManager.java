/*
 * Keeps one lazily built request queue per process and feeds requests into it. getInstance stores
 * the application context. The first getRequestQueue call builds the disk cache, network stack and
 * dispatcher threads and starts them. addRequest gives each request a retry policy from the
 * current timeoutMs and a sequence number, then routes it: uncacheable requests go to the network
 * queue, cacheable ones to the cache queue, and duplicates of an in-flight cache key wait in a
 * staging queue.
 */
package com.evvemex.liveness;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class RequestQueueManager {
    public static RequestQueueManager instance;
    /**
     * Static and set by the constructor; while it is null, getRequestQueue returns null.
     */
    public static Context appContext;
    public HttpRequestQueue requestQueue;
    /**
     * Read by each addRequest call, so callers set it right before adding.
     */
    public int timeoutMs;

    /**
     * Returns false only when no queue can be built because no context has been stored.
     */
    public <T> boolean addRequest(HttpRequest<T> request) {
        if (getRequestQueue() == null) {
            return false;
        }
        // The policy is built per request, so changing timeoutMs later does not affect requests
        // already added.
        TimeoutRetryPolicy retryPolicy = new TimeoutRetryPolicy(timeoutMs, 0, 1f);
        request.retryPolicy = retryPolicy;

        HttpRequestQueue queue = getRequestQueue();
        request.requestQueue = queue;
        synchronized (queue.currentRequests) {
            queue.currentRequests.add(request);
        }

        // Process requests in the order they are added.
        request.sequence = queue.sequenceGenerator.incrementAndGet();
        request.addMarker("add-to-queue");

        // If the request is uncacheable, skip the cache queue and go straight to the network.
        if (!request.shouldCache) {
            queue.networkQueue.add(request);
            return true;
        }

        // Insert request into stage if there's already a request with the same cache key in flight.
        synchronized (queue.waitingRequests) {
            String cacheKey = request.cacheKey;
            if (queue.waitingRequests.containsKey(cacheKey)) {
                // There is already a request in flight. Queue up.
                Queue stagedRequests = queue.waitingRequests.get(cacheKey);
                // A key can map to null, the marker for a first request in flight. For example, A
                // is added: key maps to null and A goes to the cache queue. Then B with the same
                // key creates the list [B], and C makes it [B, C].
                if (stagedRequests == null) {
                    stagedRequests = new LinkedList<>();
                }
                stagedRequests.add(request);
                queue.waitingRequests.put(cacheKey, stagedRequests);
                if (HttpLog.enabled) {
                    HttpLog.verbose("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                }
            } else {
                // Insert 'null' queue for this cacheKey, indicating there is now a request in flight.
                queue.waitingRequests.put(cacheKey, null);
                queue.cacheQueue.add(request);
            }
        }
        return true;
    }

    public HttpRequestQueue getRequestQueue(){
        if(null == requestQueue){
            if(null == appContext){
                return null;
            }else{
                Context context = appContext.getApplicationContext();
                // The cache lives in a volley subfolder of the app's cache directory.
                File cacheDir = new File(context.getCacheDir(), "volley");

                try {
                    String packageName = context.getPackageName();
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    String userAgent = packageName + "/" + info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }

                UrlConnectionStack stack = null;

                // On API 9 or later a UrlConnectionStack is built; below that, the stack passed to
                // HttpNetwork stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) // API 9或更高
                    stack = new UrlConnectionStack(null);
                HttpNetwork network = new HttpNetwork(stack, new BytePool(4096));

                HttpRequestQueue queue = new HttpRequestQueue(new DiskCache(cacheDir, 5242880), network, 4);

                // Stop any running dispatchers, then start the cache dispatcher and the network dispatchers.
                CacheDispatchThread oldCacheDispatcher = queue.cacheDispatcher;
                if (oldCacheDispatcher != null) {
                    oldCacheDispatcher.quit = true;
                    oldCacheDispatcher.interrupt();
                }
                for (NetworkDispatchThread dispatcher : queue.dispatchers) {
                    if (dispatcher != null) {
                        dispatcher.quit = true;
                        dispatcher.interrupt();
                    }
                }
                // The cache dispatcher and each network dispatcher share the queue's network
                // queue, cache and delivery objects.
                queue.cacheDispatcher = new CacheDispatchThread(queue.cacheQueue, queue.networkQueue, queue.cache, queue.delivery);
                queue.cacheDispatcher.start();
                // One network dispatcher is started per slot in dispatchers, so the array length
                // sets the thread count.
                for (int i = 0; i < queue.dispatchers.length; i++) {
                    NetworkDispatchThread dispatcher = new NetworkDispatchThread(queue.networkQueue, queue.network, queue.cache, queue.delivery);
                    queue.dispatchers[i] = dispatcher;
                    dispatcher.start();
                }
                // Assigned only after the threads start, so if the build throws, requestQueue
                // stays null and the next call builds it again.
                requestQueue = queue;
            }
        }
        return requestQueue;
    }

    public RequestQueueManager(Context context) {
        // The application context is stored rather than the passed one, so the static field does
        // not keep an Activity.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that two first calls create only one instance; the first caller's context is
     * used, and later contexts are ignored.
     */
    public synchronized static RequestQueueManager getInstance(Context context) {
        if (null == instance)
            instance = new RequestQueueManager(context);

        return instance;
    }
}
