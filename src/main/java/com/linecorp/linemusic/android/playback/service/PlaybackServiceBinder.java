/*
 * AIDL stub used by bound clients. Each call is wrapped in a runnable posted to
 * MainThreadExecutor's handler, so the binder thread returns at once and the work on
 * AbstractPlaybackService runs one message at a time on that handler's thread. sync and syncMode
 * return 0 immediately rather than the service's result. play, previous and next each keep their
 * latest pending runnable and remove it before posting a new one, so repeated requests that have
 * not yet run collapse to the last. Before delegating, those three also reset
 * PlaybackManagerStatus and the error count.
 */
package com.linecorp.linemusic.android.playback.service;

import android.os.RemoteException;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.playback.aidl.IPlaybackService;
import com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback;

public class PlaybackServiceBinder extends IPlaybackService.Stub {
    
    // log tag
    public static final String TAG = "PlaybackServiceBinder";
    
    // real service instance
    private final AbstractPlaybackService service;
    
    /**
     * Holds a strong reference to the service that created it in onCreate.
     */
    public PlaybackServiceBinder(AbstractPlaybackService service) {
        this.service = service;
    }
    
    /**
     * One shared instance is reused for every sync call; it always syncs with callback id 0
     * whatever the caller passed.
     */
    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            PlaybackServiceBinder.this.service.sync(0);
        }
    };
    
    // latest pending play request
    private volatile PlayRunnable playRunnable = null;
    
    // latest pending previous request
    private volatile PreviousRunnable previousRunnable = null;
    
    // latest pending next request
    private volatile NextRunnable nextRunnable = null;
    
    @Override
    public void register(final IPlaybackServiceCallback callback) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.register(callback);
            }
        }, null);
    }
    
    @Override
    public void unregister(final IPlaybackServiceCallback callback) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.unregister(callback);
            }
        }, null);
    }
    
    @Override
    public int sync(final int callbackId) throws RemoteException {
        // Returns 0 before the sync has run; the callbackId argument is not used.
        MainThreadExecutor.dispatchRunnableOnHandler(this.syncRunnable, null);
        return 0;
    }
    
    @Override
    public int syncMode(final int callbackId, final int statusUpdateMode, final String transactionId) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                // Unlike sync, this passes the caller's callbackId, mode ordinal and transaction
                // id through.
                PlaybackServiceBinder.this.service.syncMode(callbackId, statusUpdateMode, transactionId);
            }
        }, null);
        return 0;
    }
    
    @Override
    public void select(final int callbackId, final String trackId) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.select(callbackId, trackId);
            }
        }, null);
    }
    
    /**
     * Synchronized on the binder, so concurrent binder threads swap playRunnable one at a time.
     * Removal only affects a runnable that has not started: after play(A) and then play(B), if A
     * has not run yet, only B plays.
     */
    @Override
    public synchronized void play(int callbackId, String trackId) throws RemoteException {
        if (this.playRunnable != null) {
            MainThreadExecutor.removeRunnableOnHandler(this.playRunnable);
            
            if (this.playRunnable.completed) {
                // do nothing
            }
        }
        
        this.playRunnable = new PlayRunnable(callbackId, trackId);
        // A zero delay still queues the request behind messages already on the handler.
        MainThreadExecutor.dispatchRunnableOnHandler(this.playRunnable, null, 0);
    }
    
    @Override
    public void start(final int callbackId) throws RemoteException {
        // Resets the shared status before start, and start then forces NORMAL mode through the
        // manager.
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                // reset status
                PlaybackManagerStatus.getInstance().prepareToLineMusic();
                
                PlaybackServiceBinder.this.service.start(callbackId);
            }
        }, null);
    }
    
    @Override
    public void pause(final int callbackId) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.pause(callbackId);
            }
        }, null);
    }
    
    @Override
    public void seekTo(final int callbackId, final int msec) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.seekTo(callbackId, msec);
            }
        }, null);
    }
    
    @Override
    public void stop(final int callbackId) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.stop(callbackId);
            }
        }, null);
    }
    
    /**
     * Follows play's replace-the-pending-runnable pattern without synchronized, so the field swap
     * is not locked against concurrent callers.
     */
    @Override
    public void previous(int callbackId, boolean autoPlay) throws RemoteException {
        if (this.previousRunnable != null) {
            MainThreadExecutor.removeRunnableOnHandler(this.previousRunnable);
            
            if (this.previousRunnable.completed) {
                // do nothing
            }
        }
        
        this.previousRunnable = new PreviousRunnable(callbackId, autoPlay);
        MainThreadExecutor.dispatchRunnableOnHandler(this.previousRunnable, null, 0);
    }
    
    @Override
    public void next(int callbackId, boolean autoPlay) throws RemoteException {
        // Same pattern as previous: an unrun next request is removed and replaced by the newest
        // one.
        if (this.nextRunnable != null) {
            MainThreadExecutor.removeRunnableOnHandler(this.nextRunnable);
            
            if (this.nextRunnable.completed) {
                // do nothing
            }
        }
        
        this.nextRunnable = new NextRunnable(callbackId, autoPlay);
        MainThreadExecutor.dispatchRunnableOnHandler(this.nextRunnable, null, 0);
    }
    
    @Override
    public void choose(final int callbackId) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.choose(callbackId);
            }
        }, null);
    }
    
    @Override
    public void getPlaybackStatus(final int callbackId) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.getPlaybackStatus(callbackId);
            }
        }, null);
    }
    
    @Override
    public void disposal(final int callbackId) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.disposal(callbackId);
            }
        }, null);
    }
    
    @Override
    public void operate(final int command, final String op, final String param) throws RemoteException {
        MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceBinder.this.service.operate(command, op, param);
            }
        }, null);
    }
    
    /**
     * One-shot runnable for play; completed becomes true only after play returns.
     */
    class PlayRunnable implements Runnable {
        
        private boolean completed = false;
        
        private final int callbackId;
        private final String trackId;
        
        PlayRunnable(int callbackId, String trackId) {
            this.callbackId = callbackId;
            this.trackId = trackId;
        }
        
        @Override
        public void run() {
            // The order matters: status is reset and the error count cleared before play, and play
            // then forces NORMAL mode through the manager.
            PlaybackManagerStatus.getInstance().prepareToLineMusic();
            
            PlaybackServiceBinder.this.service.initErrorContinueCount();
            PlaybackServiceBinder.this.service.play(this.callbackId, this.trackId);
            
            // The flag is written under a class-wide lock, which all PlayRunnable instances share.
            synchronized (PlayRunnable.class) {
                this.completed = true;
            }
        }
        
    }
    
    /**
     * Same flow as PlayRunnable, but it goes to the previous track with the caller's autoPlay
     * flag.
     */
    class PreviousRunnable implements Runnable {
        
        private boolean completed = false;
        
        private final int callbackId;
        private final boolean autoPlay;
        
        PreviousRunnable(int callbackId, boolean autoPlay) {
            this.callbackId = callbackId;
            this.autoPlay = autoPlay;
        }
        
        @Override
        public void run() {
            PlaybackManagerStatus.getInstance().prepareToLineMusic();
            
            PlaybackServiceBinder.this.service.initErrorContinueCount();
            PlaybackServiceBinder.this.service.previous(this.callbackId, this.autoPlay);
            
            synchronized (PreviousRunnable.class) {
                this.completed = true;
            }
        }
        
    }
    
    /**
     * Same flow as PlayRunnable, but it goes to the next track with the caller's autoPlay flag.
     */
    class NextRunnable implements Runnable {
        
        private boolean completed = false;
        
        private final int callbackId;
        private final boolean autoPlay;
        
        NextRunnable(int callbackId, boolean autoPlay) {
            this.callbackId = callbackId;
            this.autoPlay = autoPlay;
        }
        
        @Override
        public void run() {
            PlaybackManagerStatus.getInstance().prepareToLineMusic();
            
            PlaybackServiceBinder.this.service.initErrorContinueCount();
            PlaybackServiceBinder.this.service.next(this.callbackId, this.autoPlay);
            
            synchronized (NextRunnable.class) {
                this.completed = true;
            }
        }
        
    }
    
}
