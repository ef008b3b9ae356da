/*
 * Wraps the walk task endpoints as Retrofit calls that return RxJava Observables, through a
 * singleton created on first use. Every public method posts to a fixed path and sends
 * CommonParams.getCommonParams() as HTTP headers; all except remindSign also put the task id into
 * the query string. remindSign alone builds its service from RetrofitClient.getInstance() and
 * passes the reply through ResponseUnwrapper, because its service method returns a BaseResponse
 * envelope. The other three use the inherited createService and receive the model type directly.
 * Each chain ends with RxUtils.transformer().
 */
package com.ch.bubuduo.remote.api;

import io.reactivex.Observable;

import com.android.base.helper.RxUtils;
import com.android.base.net.RetrofitClient;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseUnwrapper;
import com.ch.bubuduo.remote.model.EmptyModel;
import com.ch.bubuduo.remote.model.VmResultInt;
import com.ch.bubuduo.remote.observer.CommonParams;

import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

public class TaskApi extends BaseApi {

    private TaskApi() {

    }

    /**
     * The JVM initializes SingletonHolder only on the first call here, so the single TaskApi is
     * created lazily and only once.
     */
    public static TaskApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final TaskApi INSTANCE = new TaskApi();
    }

    /**
     * 打卡提醒
     *
     */
    public Observable<String> remindSign() {
        // The service returns BaseResponse<String>, so ResponseUnwrapper must run before the
        // shared transformer to give subscribers the bare String.
        return RetrofitClient.getInstance()
                .create(TaskService.class)
                .remindSignCall("walk/task/sign/remind", CommonParams.getCommonParams())
                .compose(new ResponseUnwrapper<>())
                .compose(RxUtils.transformer());
    }

    /**
     * 完成日常任务
     */
    public Observable<VmResultInt> finishDaily(int taskId) {
        return createService(TaskService.class)
                .finishDailyCall("/walk/task/finish/daily",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().put("taskId", taskId).build())
                .compose(RxUtils.transformer());
    }

    /**
     * 领取日常任务奖励
     *
     */
    public Observable<EmptyModel> getDailyReward(int taskId) {
        return createService(TaskService.class)
                .getRewardCall("/walk/task/daily/getReward",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().put("taskId", taskId).build())
                .compose(RxUtils.transformer());
    }



    /**
     * 完成新手任务
     *
     */
    public Observable<VmResultInt> finishNewTask(String taskId) {
        // Reuses finishDailyCall with the new-task path, so both kinds of task share the
        // VmResultInt reply; here the id is a String.
        return createService(TaskService.class)
                .finishDailyCall("/walk/task/finish/new",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().put("taskId", taskId).build())
                .compose(RxUtils.transformer());
    }

    public interface TaskService {
        //打卡提醒
        @POST
        Observable<BaseResponse<String>> remindSignCall(@Url String url, @HeaderMap Map<String, Object> commonParams);

        //完成任务
        @POST
        Observable<VmResultInt> finishDailyCall(@Url String url,
                                         @HeaderMap Map<String, Object> commonParams,
                                         @QueryMap Map<String, Object> query);

        //领取每日任务奖励
        @POST
        Observable<EmptyModel> getRewardCall(@Url String url,
                                      @HeaderMap Map<String, Object> commonParams,
                                      @QueryMap Map<String, Object> query);

    }
}
