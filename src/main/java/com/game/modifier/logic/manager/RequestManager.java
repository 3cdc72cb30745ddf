/*
 * Queues HTTP requests, keeps at most four in flight, and routes their results back to listeners
 * through MessageDispatcher. pending holds sent tasks, which have a loader, and waiting tasks,
 * which have none, all guarded by synchronizing on pending; sentCount counts the tasks in flight.
 * Each answered response frees a slot, removes its task and starts one waiting task. Responses and
 * progress are wrapped in messages and handed to MessageHandler outside the lock.
 */
package com.game.modifier.logic.manager;

import android.os.Message;

import com.game.modifier.dialog.Logger;
import com.game.modifier.logic.manager.request.DownloadUrlRequest;
import com.game.modifier.logic.manager.request.Request;
import com.game.modifier.logic.manager.request.UpdateRequest;
import com.game.modifier.net.Response;
import com.game.modifier.net.Response.ResponseCode;
import com.game.modifier.ui.MessageDispatcher;

import java.util.HashMap;
import java.util.LinkedList;

public class RequestManager implements TransferListener {

    private static RequestManager instance = null;

    /**
     * Sent tasks are appended at the tail and waiting tasks are inserted at the head, so the list
     * holds both kinds.
     */
    private LinkedList<RequestTask> pending;

    /**
     * Tasks handed to a loader and not yet answered or cancelled; every decrement is clamped at 0.
     */
    private int sentCount;

    /**
     * Increases for each accepted task, so ids stay unique until the int wraps.
     */
    private int nextId;

    /**
     * While true, enqueue makes tasks wait and dispatchNext starts nothing.
     */
    private boolean paused;

    private MessageHandler messageHandler;

    private RequestManager() {

        pending = new LinkedList<RequestTask>();
        sentCount = 0;
        nextId = 0;

        paused = false;

        messageHandler = new MessageHandler(this);
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }

        return instance;
    }

    /**
     * Types 1 to 3 become UpdateRequest and type 4 becomes DownloadUrlRequest; any other type, or
     * a request with a negative type, is ignored. A request whose type and mode match a pending
     * one, sent or waiting, is dropped, so the first listener wins.
     */
    public final void enqueue(ResponseListener listener,
            int requestType, HashMap<String, Object> params) {
        Request request = null;

        switch (requestType) {
        case 1:
        case 2:
        case 3:
            request = new UpdateRequest(0, requestType, params);
            break;
        case 4:
            request = new DownloadUrlRequest(0, requestType, params);
            break;
        default:
            break;
        }

        if (request != null && request.getType() >= 0) {
            synchronized (pending) {
                // 判断是否存在类型和模式相同的请求
                boolean isExist = false;
                int reqType = request.getType();// 请求的类型
                int reqMode = request.getMode();// 请求的模式
                for (RequestTask tmpTask : pending) {
                    if (tmpTask != null && tmpTask.request.getMode() == reqMode
                            && reqType == tmpTask.request.getType()) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {

                    Logger.debug("AppManager", "task count is:"
                            + pending.size() + ", sendedNum is:" + sentCount);
                    RequestTask task = new RequestTask(this);
                    task.request = request;
                    task.id = (nextId++);
                    task.callback = listener;

                    // If fewer than four are in flight the task is sent now; otherwise it waits at
                    // the head. Example: with four in flight, enqueuing A then B gives [B, A,
                    // ...], so dispatchNext later starts B before A.
                    if (sentCount < 4 && !paused) {
                        task.loader = new RequestLoader();
                        task.loader.load(this, request, task.id);

                        sentCount++;
                        pending.add(task);
                    } else {
                        pending.add(0, task);
                    }
                }
            }
        }
    }

    /**
     * Removes each sent task whose request type is 0 when its loader accepts the cancel; waiting
     * tasks and refused cancels stay. The index advances only when nothing was removed, because a
     * removal shifts the next task into slot i.
     */
    public final void cancelAll() {
        synchronized (pending) {
            LinkedList<RequestTask> tasks = pending;
            for (int i = 0; i < tasks.size();) {
                RequestTask task = tasks.get(i);
                if (task != null
                        && task.loader != null
                        && task.request.getType() == 0) {
                    if (task.loader.cancelRequest()) {
                        tasks.remove(i);
                        Logger.debug("AppManager", "cancel get image request!");
                        sentCount--;
                        if (sentCount < 0) {
                            sentCount = 0;
                        }
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * 取消一个请求的api
     * 
     * @param requestMode
     */

    public final void cancelByType(int requestMode) {
        // Same walk as cancelAll, but the request's mode must also equal the argument; the
        // argument is compared with getMode, not getType.
        synchronized (pending) {
            LinkedList<RequestTask> tasks = pending;
            for (int i = 0; i < tasks.size();) {
                RequestTask task = tasks.get(i);
                if (task != null
                        && task.loader != null
                        && task.request.getType() == 0) {
                    if (task.request.getMode() == requestMode) {
                        if (task.loader.cancelRequest()) {
                            tasks.remove(i);
                            Logger.debug("AppManager", "cancel get image request!");
                            sentCount--;
                            if (sentCount < 0) {
                                sentCount = 0;
                            }
                        } else {
                            i++;
                        }
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }
    }

    /**
     * The caller must hold the pending lock. Starts only the first task without a loader, so each
     * call fills at most one slot. It does not check the four-task limit itself; it runs once per
     * answered or cancelled response.
     */
    private void dispatchNext() {
        if (!paused) {
            for (RequestTask task : pending) {
                if (task == null || task.loader != null) {
                    continue;
                }

                task.loader = new RequestLoader();
                task.loader.load(this, task.request, task.id);

                sentCount++;

                break;
            }
        }
    }

    /**
     * Linear search by id, with the pending lock held by the caller. Returns null when no task has
     * that id, for example after a cancel already removed it.
     */
    private RequestTask findTask(int id, boolean shouldRemove) {
        RequestTask task = null;
        LinkedList<RequestTask> tasks = pending;
        if (tasks != null) {
            for (RequestTask tmpTask : tasks) {
                if (tmpTask != null && id == tmpTask.id) {
                    task = tmpTask;
                    break;
                }
            }

            if (task != null && shouldRemove) {
                pending.remove(task);
            }
        }

        return task;
    }

    @Override
    public final void onResponse(int requestId, Response response) {
        if (response != null) {
            RequestTask task = null;
            synchronized (pending) {
                // The cancel methods already removed the task and decremented sentCount, so this
                // branch only starts the next waiting task.
                if (ResponseCode.Canced == response.getCode()) {
                    dispatchNext();
                } else {
                    sentCount--;
                    if (sentCount < 0) {
                        sentCount = 0;
                    }

                    task = findTask(requestId, true);

                    dispatchNext();
                }
            }

            // Delivery happens after the lock is released, through MessageHandler on the
            // dispatcher.
            if (task != null) {
                if (task.callback != null) {
                    Message message = new Message();
                    message.what = 0;
                    ResponseMessage responseMessage = new ResponseMessage(this);
                    responseMessage.callback = task.callback;
                    responseMessage.requestType = task.request.getType();
                    // The mode, not the task id, goes into requestId; the listener receives it as
                    // its first argument.
                    responseMessage.requestId = task.request.getMode();
                    responseMessage.response = response;
                    message.obj = responseMessage;
                    MessageDispatcher.getInstance().send(message, messageHandler);
                }
            } else {
                if (ResponseCode.Canced == response.getCode()) {
                    // 取消了不处理
                } else {
                    Logger.debug("AppManager", "error, Unexpected!");
                }
            }
        }
    }

    /**
     * Looks up the task without removing it and sends phase and byte counts in a ProgressMessage
     * under what 0; MessageHandler passes only ResponseMessage payloads to listeners.
     */
    @Override
    public final void onProgress(int phase, int requestId, long done, long total) {
        RequestTask task = null;
        synchronized (pending) {
            task = findTask(requestId, false);
        }
        if (task != null) {
            if (task.callback != null) {
                Message message = new Message();
                message.what = 0;
                ProgressMessage progressMessage = new ProgressMessage(this);
                progressMessage.callback = task.callback;
                progressMessage.requestType = task.request.getType();
                progressMessage.requestId = task.request.getMode();
                progressMessage.progress = phase;
                progressMessage.bytesDone = done;
                progressMessage.bytesTotal = total;
                message.obj = progressMessage;
                MessageDispatcher.getInstance().send(message, messageHandler);
            }
        } else {
            Logger.debug("AppManager", "error, Unexpected!");
        }
    }

}
