/*
 * Receives playback service callbacks, which may arrive on Binder threads, and relays each one to
 * the registered listeners on the main thread. Every callback that carries data stores it in a
 * single reusable task object for that event type, then posts that task to a Handler on the main
 * looper. When the task runs, it reads the value stored at that moment and hands it to each
 * listener in registration order. Events without data post fixed Runnables. Because each event
 * type reuses one task, several calls that arrive before the main thread runs will each deliver
 * the latest stored value.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.linecorp.linemusic.android.playback.aidl.IPlaybackServiceCallback;
import com.linecorp.linemusic.android.playback.aidl.PlaybackServiceCallbackListener;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaybackCallbackStub extends IPlaybackServiceCallback.Stub {
    /**
     * Used only in log output, to tell stub instances apart.
     */
    private final String identityHash = JavaUtils.getIdentityHashCode(this);

    /**
     * Bound to the main looper, so listener calls happen on the main thread whatever thread the
     * callback came in on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Dispatch order is registration order; every task iterates this list on the main thread.
     */
    private final List<PlaybackServiceCallbackListener> listeners = new ArrayList<>();

    /**
     * One instance per event type is reused for every call, so no Runnable is allocated per
     * callback.
     */
    private final AvailableStateTask availableStateTask = new AvailableStateTask();
    private final BufferingTask bufferingTask = new BufferingTask();
    private final ErrorTask errorTask = new ErrorTask();
    /**
     * Events with no payload need no stored state, so a plain Runnable is enough.
     */
    private final Runnable preparedTask = new Runnable() {
        @Override
        public void run() {
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onPrepared();
            }
        }
    };
    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onCompletion();
            }
        }
    };

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onSync();
            }
        }
    };

    private final DownloadTask downloadTask = new DownloadTask();
    private final PositionTask positionTask = new PositionTask();
    private final DurationTask durationTask = new DurationTask();

    private final PlaybackStatusTask playbackStatusTask = new PlaybackStatusTask();

    private final Runnable startForegroundTask = new Runnable() {
        @Override
        public void run() {
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onStartForeground();
            }
        }
    };
    private final Runnable stopForegroundTask = new Runnable() {
        @Override
        public void run() {
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onStopForeground();
            }
        }
    };

    private final OperateTask operateTask = new OperateTask();

    private final VersionCodeTask versionCodeTask = new VersionCodeTask();

    private final EchoTask echoTask = new EchoTask();

    private final ReservedTask reservedTask = new ReservedTask();

    public void addListener(PlaybackServiceCallbackListener listener) {
        JavaUtils.log("PlaybackServiceCallbackStub",
                "addUpdateDataListener({0}) - listener: {1}", identityHash, listener);
        // Removing first prevents duplicates and moves a re-added listener to the end: with [A,
        // B], adding A gives [B, A].
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void removeListener(PlaybackServiceCallbackListener listener) {
        // Does nothing if the listener was never added.
        listeners.remove(listener);
    }

    @Override
    public void onAvailableState(int availableState) throws RemoteException {
        JavaUtils.log("PlaybackServiceCallbackStub", "onAvailableState({0}) - availableState: {1}",
                identityHash, JavaUtils.getHexCode(availableState));
        availableStateTask.setAvailableState(availableState);
        handler.post(availableStateTask);
    }

    @Override
    public void onBufferingUpdate(int bufferingProgress) throws RemoteException {
        // Setting and then posting means a burst such as 10 then 20, before the main thread runs,
        // queues two runs that both deliver 20.
        bufferingTask.setBufferingProgress(bufferingProgress);
        handler.post(bufferingTask);
    }

    @Override
    public void onError(int errorCode, String errorMessage, String errorDescription) throws RemoteException {
        errorTask.setError(errorCode, errorMessage, errorDescription);
        handler.post(errorTask);
    }

    @Override
    public void onPrepared() throws RemoteException {
        // Nothing to store, so the shared Runnable is posted directly.
        handler.post(preparedTask);
    }

    @Override
    public void onCompletion() throws RemoteException {
        handler.post(completionTask);
    }

    @Override
    public void onSync() throws RemoteException {
        handler.post(syncTask);
    }

    @Override
    public void onDownloadUpdate(int downloadProgress) throws RemoteException {
        downloadTask.setDownloadProgress(downloadProgress);
        handler.post(downloadTask);
    }

    @Override
    public void onPositionUpdate(int position) throws RemoteException {
        positionTask.setPosition(position);
        handler.post(positionTask);
    }

    @Override
    public void onPlaybackStatus(PlaybackStatus playbackStatus) throws RemoteException {
        playbackStatusTask.setPlaybackStatus(playbackStatus);
        handler.post(playbackStatusTask);
    }

    @Override
    public void onDuration(int duration) throws RemoteException {
        durationTask.setDuration(duration);
        handler.post(durationTask);
    }

    @Override
    public void onStartForeground() throws RemoteException {
        handler.post(startForegroundTask);
    }

    @Override
    public void onStopForeground() throws RemoteException {
        handler.post(stopForegroundTask);
    }

    @Override
    public void onOperate(String operateName, String operateValue) throws RemoteException {
        operateTask.setOperation(operateName, operateValue);
        handler.post(operateTask);
    }

    @Override
    public void onVersionCode(int versionCode) throws RemoteException {
        versionCodeTask.setVersionCode(versionCode);
        handler.post(versionCodeTask);
    }

    @Override
    public void onEcho(String result) throws RemoteException {
        echoTask.setEcho(result);
        handler.post(echoTask);
    }

    @Override
    public void onReserved(String data) throws RemoteException {
        reservedTask.setReserved(data);
        handler.post(reservedTask);
    }

    class AvailableStateTask implements Runnable {
        /**
         * Written from the callback thread and read on the main thread, so it is volatile and has
         * synchronized accessors.
         */
        private volatile int availableState = 0;

        private AvailableStateTask() {}

        public synchronized void setAvailableState(int availableState) {
            this.availableState = availableState;
        }

        public synchronized int getAvailableState() {
            return availableState;
        }

        @Override
        public void run() {
            // Read once into a local so every listener in this pass gets the same value, even if a
            // new one is stored mid-loop.
            int availableState = getAvailableState();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onAvailableState(availableState);
            }
        }
    }

    class BufferingTask implements Runnable {
        private volatile int bufferingProgress = 0;

        private BufferingTask() {}

        public synchronized void setBufferingProgress(int bufferingProgress) {
            this.bufferingProgress = bufferingProgress;
        }

        public synchronized int getBufferingProgress() {
            return bufferingProgress;
        }

        @Override
        public void run() {
            int bufferingProgress = getBufferingProgress();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onBufferingUpdate(bufferingProgress);
            }
        }
    }

    class ErrorTask implements Runnable {
        private volatile int errorCode = 0;
        private volatile String errorMessage = "";
        private volatile String errorDescription = "";

        private ErrorTask() {}

        /**
         * All three fields change under this object's lock, so a reader holding the same lock
         * never sees a code from one error paired with the message of another.
         */
        public synchronized void setError(int errorCode, String errorMessage, String errorDescription) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDescription = errorDescription;
        }

        /**
         * These getters take no lock; run() calls them inside synchronized(this) to read all three
         * fields as one snapshot.
         */
        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        @Override
        public void run() {
            int errorCode = 0;
            String errorMessage = "";
            String errorDescription = "";
            // Inside the inner class, this is the ErrorTask, which is the same monitor that
            // setError locks.
            synchronized (this) {
                errorCode = getErrorCode();
                errorMessage = getErrorMessage();
                errorDescription = getErrorDescription();
            }

            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onError(errorCode, errorMessage, errorDescription);
            }
        }
    }

    class DownloadTask implements Runnable {
        private volatile int downloadProgress;

        private DownloadTask() {}

        public synchronized void setDownloadProgress(int downloadProgress) {
            this.downloadProgress = downloadProgress;
        }

        public synchronized int getDownloadProgress() {
            return downloadProgress;
        }

        @Override
        public void run() {
            int downloadProgress = getDownloadProgress();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onDownloadUpdate(downloadProgress);
            }
        }
    }

    class PositionTask implements Runnable {
        private volatile int position;

        private PositionTask() {}

        public synchronized void setPosition(int position) {
            this.position = position;
        }

        public synchronized int getPosition() {
            return position;
        }

        @Override
        public void run() {
            int position = getPosition();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onPositionUpdate(position);
            }
        }
    }

    class DurationTask implements Runnable {
        private volatile int duration;

        private DurationTask() {}

        public synchronized void setDuration(int duration) {
            this.duration = duration;
        }

        public synchronized int getDuration() {
            return duration;
        }

        @Override
        public void run() {
            int duration = getDuration();
            for (PlaybackServiceCallbackListener listener : listeners) {
                // The value stored by onDuration reaches listeners through onDurationUpdate.
                listener.onDurationUpdate(duration);
            }
        }
    }

    class PlaybackStatusTask implements Runnable {
        /**
         * Stays null until the first onPlaybackStatus call; the task is posted only after that
         * call stores a value.
         */
        private volatile PlaybackStatus playbackStatus;

        private PlaybackStatusTask() {}

        public synchronized void setPlaybackStatus(PlaybackStatus playbackStatus) {
            this.playbackStatus = playbackStatus;
        }

        public synchronized PlaybackStatus getPlaybackStatus() {
            return playbackStatus;
        }

        @Override
        public void run() {
            PlaybackStatus playbackStatus = getPlaybackStatus();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onPlaybackStatus(playbackStatus);
            }
        }
    }

    class OperateTask implements Runnable {
        private volatile String operateName = "";
        private volatile String operateValue = "";

        private OperateTask() {}

        /**
         * Name and value are stored together under the lock, so run() reads them as a matched
         * pair.
         */
        public synchronized void setOperation(String operateName, String operateValue) {
            this.operateName = operateName;
            this.operateValue = operateValue;
        }

        public String getOperateName() {
            return operateName;
        }

        public String getOperateValue() {
            return operateValue;
        }

        @Override
        public void run() {
            String operateName = "";
            String operateValue = "";
            // Same snapshot pattern as ErrorTask, using the lock that setOperation takes.
            synchronized (this) {
                operateName = getOperateName();
                operateValue = getOperateValue();
            }

            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onOperate(operateName, operateValue);
            }
        }
    }

    class VersionCodeTask implements Runnable {
        private volatile int versionCode;

        private VersionCodeTask() {}

        public synchronized void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public synchronized int getVersionCode() {
            return versionCode;
        }

        @Override
        public void run() {
            int versionCode = getVersionCode();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onVersionCode(versionCode);
            }
        }
    }

    class EchoTask implements Runnable {
        /**
         * Starts as null; the task is posted only after setEcho has stored the received string.
         */
        private volatile String echo;

        private EchoTask() {}

        public synchronized void setEcho(String echo) {
            this.echo = echo;
        }

        public synchronized String getEcho() {
            return echo;
        }

        @Override
        public void run() {
            String echo = getEcho();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onEcho(echo);
            }
        }
    }

    class ReservedTask implements Runnable {
        private volatile String reserved;

        private ReservedTask() {}

        public synchronized void setReserved(String reserved) {
            this.reserved = reserved;
        }

        public synchronized String getReserved() {
            return reserved;
        }

        @Override
        public void run() {
            // Delivers the stored string to each listener as received, which may be null.
            String reserved = getReserved();
            for (PlaybackServiceCallbackListener listener : listeners) {
                listener.onReserved(reserved);
            }
        }
    }
}
