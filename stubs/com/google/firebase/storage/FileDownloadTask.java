// Stand-in for Firebase Storage's FileDownloadTask: copies a class path resource to a file on a worker thread, reporting progress.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    private static final int CHUNK_SIZE = 1024;

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final String name;
    private final File destination;
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>(cancellation.getToken());
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private TaskSnapshot progress;

    FileDownloadTask(String name, File destination) {
        this.name = name;
        this.destination = destination;
        new Thread(this::download, "FileDownloadTask").start();
    }

    private void download() {
        boolean writing = false;
        try (InputStream in = FileDownloadTask.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new FileNotFoundException("Objeto não encontrado: /" + name);
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            for (int n; (n = in.read(buffer)) != -1; ) read.write(buffer, 0, n);
            byte[] bytes = read.toByteArray();
            writing = true;
            try (FileOutputStream out = new FileOutputStream(destination)) {
                for (int done = 0; done < bytes.length && !task.isCanceled(); ) {
                    int count = Math.min(CHUNK_SIZE, bytes.length - done);
                    out.write(bytes, done, count);
                    done += count;
                    synchronized (this) {
                        TaskSnapshot snapshot = progress = new TaskSnapshot(done, bytes.length);
                        mainThread.post(() -> {
                            for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) listener.onProgress(snapshot);
                        });
                    }
                }
            }
            if (task.isCanceled()) destination.delete();
            else source.trySetResult(new TaskSnapshot(bytes.length, bytes.length));
        } catch (Exception e) {
            if (writing) destination.delete();
            source.trySetException(e);
        }
    }

    /** A listener added after the copy has begun is told the progress so far. */
    public synchronized FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        TaskSnapshot snapshot = progress;
        if (snapshot != null) mainThread.post(() -> listener.onProgress(snapshot));
        return this;
    }

    /** Stops the copy; the partly written file is deleted. */
    public boolean cancel() {
        cancellation.cancel();
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    /** Used by kotlinx-coroutines' await(). */
    @Override
    public FileDownloadTask addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(executor, listener);
        return this;
    }
}
