/*
 * Loads bitmaps from the app's assets on a background thread and returns them through callbacks
 * posted to the thread that built the loader. Results are cached under their asset path with soft
 * references. load() answers from the cache when it can; otherwise it queues a request and starts
 * the worker. The worker drains the shared pending list under the loader's lock, decodes each
 * asset scaled to a target size, stores it and posts the result. Before quitting, the worker
 * installs a fresh, unstarted Thread so a later load() can start it again.
 */
package com.fentanex.space.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AssetBitmapLoader
{
	/**
	 * One queued load: the asset path and the callback to run once the bitmap is ready; with a
	 * null listener the result is only cached.
	 */
	final class LoadRequest
	{
		final String path;
		final LoadCallback listener;

		public LoadRequest(String path, LoadCallback listener)
		{
			this.path = path;
			this.listener = listener;
		}
	}

	/**
	 * Worker body; this one instance is reused by every thread the loader starts.
	 */
	final class LoaderTask implements Runnable
	{
		private LoaderTask()
		{ }

		@Override
		public final void run()
		{
			synchronized(this)
			{
				// Do loading of requested images. Loading is done in this thread.
				while(true)
				{
					final LoadRequest request;
					// The queue is shared with load() under the loader's lock. Once it is found
					// empty, a fresh thread is left for load() to start, as this one has not ended.
					synchronized(AssetBitmapLoader.this)
					{
						if(AssetBitmapLoader.this.pending.size() == 0)
						{
							AssetBitmapLoader.this.loaderThread = new Thread(this);
							return;
						}
						// Requests are served in the order load() added them.
						request = AssetBitmapLoader.this.pending.remove(0);
					}
					if(request == null) { return; }

					// A path already decoded, such as one queued twice before the first finished,
					// is answered from the cache; if its soft reference was cleared, get() yields
					// null and the asset is decoded again below.
					if(AssetBitmapLoader.this.cache.contains(request.path) == true)
					{
						/*
						 * Post success result immediately.
						 */
						if(AssetBitmapLoader.this.cache.get(request.path) != null)
						{
							AssetBitmapLoader.this.handler.post(new Runnable() {
								@Override
								public void run()
								{
									if(request.listener != null)
									{
										Bitmap bitmap = AssetBitmapLoader.this.cache.get(request.path);
										if(bitmap != null)
										{
											request.listener.onBitmapLoaded(new BitmapDrawable(bitmap));
										}
									}
								} });
							continue;
						}
					}

					Context context = null;
					// The context is held weakly; once it is gone, requests are dropped without a
					// callback.
					if(AssetBitmapLoader.this.contextRef != null) { context = AssetBitmapLoader.this.contextRef.get(); }

					if(context != null)
					{
						try
						{
							InputStream stream = context.getResources().getAssets().open(request.path);

							try
							{
								// Recalculate size?
								if(BitmapUtils.hasTargetSize() == false)
								{
									// Get image size.
									int screenSize = DisplayUtils.getScreenSize();

									// Only a positive screen size is used, written to both
									// dimensions to give a square target; otherwise the current
									// target stays.
									if(screenSize > 0)
									{
										// Force recalculation
										BitmapUtils.targetHeight = screenSize;
										BitmapUtils.targetWidth = screenSize;
									}
								}

								final Bitmap foundBitmap = BitmapUtils.decodeScaled(stream, BitmapUtils.getTargetWidth(), BitmapUtils.getTargetHeight());

								if(foundBitmap != null)
								{
									// Cached before posting, so a load() for this path made from
									// now on finds it.
									AssetBitmapLoader.this.cache.put(request.path, foundBitmap);

									final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), foundBitmap);

									AssetBitmapLoader.this.handler.post(new Runnable() {
										@Override
										public void run()
										{
											if(request.listener != null) { request.listener.onBitmapLoaded(drawable); }
										} });
								}

							} finally
							{
								// Closed whether or not decoding succeeds; an IOException from
								// opening or closing skips the request with no callback.
								stream.close();
							}

						} catch(IOException ignored)
						{
						}
					}
				}
			}
		}
	} // End class LoaderTask

	/**
	 * Soft references let the runtime reclaim bitmaps while their keys stay, so contains() can be
	 * true while get() returns null.
	 */
	protected static final class SoftBitmapCache implements BitmapCache
	{
		private final HashMap<String, SoftReference<Bitmap>> map;

		public SoftBitmapCache()
		{
			this.map = new HashMap<String, SoftReference<Bitmap>>();
		}

		@Override
		public final synchronized Bitmap get(String key)
		{
			return this.map.get(key).get();
		}

		@Override
		public final synchronized void put(String key, Bitmap value)
		{
			this.map.put(key, new SoftReference<Bitmap>(value));
		}

		@Override
		public final synchronized boolean contains(String key)
		{
			return this.map.containsKey(key);
		}
	}

	final BitmapCache cache;
	/**
	 * Bound to the constructing thread's Looper, so that thread needs one; all callbacks run
	 * there.
	 */
	private final Handler handler = new Handler();
	private final LoaderTask loaderTask = new LoaderTask();
	private final ArrayList<LoadRequest> pending;
	private WeakReference<Context> contextRef = null;
	private Thread loaderThread;

	private AssetBitmapLoader(BitmapCache cache, Context context)
	{
		this.loaderThread = new Thread(this.loaderTask);
		this.cache = cache;
		this.pending = new ArrayList<LoadRequest>();

		this.contextRef = new WeakReference<Context>(context);
	}

	public static AssetBitmapLoader create(Context context)
	{
		return new AssetBitmapLoader(new SoftBitmapCache(), context);
	}

	/**
	 * A cache hit returns the drawable at once and never calls the listener; a miss returns null,
	 * queues the request and starts or restarts the worker under the same lock the worker uses to
	 * read the queue.
	 */
	public final synchronized BitmapDrawable load(String path, LoadCallback listener)
	{
		BitmapDrawable found = null;
		if(this.cache.contains(path) == true)
		{
			/*
			 * Just take image from cache.
			 */
			Bitmap bitmap = this.cache.get(path);
			if(bitmap != null) { found = new BitmapDrawable(bitmap); }
		}

		if(found == null)
		{
			/*
			 * Queue a loading request.
			 */
			LoadRequest request = new LoadRequest(path, listener);
			this.pending.add(request);

			/*
			 * Try to start loading of the requested image(s) in another thread.
			 */
			if(this.loaderThread.getState() == Thread.State.NEW)
			{
				this.loaderThread.start(); // Load pending images...
			}
			else if(this.loaderThread.getState() == Thread.State.TERMINATED)
			{
				this.loaderThread = new Thread(this.loaderTask);
				this.loaderThread.start(); // Load pending images...
			}
		}

		return found;
	}

	public interface LoadCallback
	{
		void onBitmapLoaded(BitmapDrawable d);
	}

	protected interface BitmapCache
	{
		Bitmap get(String key);

		void put(String key, Bitmap value);

		boolean contains(String key);
	}
}
