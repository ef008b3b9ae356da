package com.ch.bubuduo.remote.api;

import b.a.f_2;

import com.android.base.helper.RxUtil;
import com.android.base.net.ApiClient;
import com.android.base.net.BaseResponse;
import com.android.base.net.ParamsBuilder;
import com.android.base.net.ResponseTransformer;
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
    public f_2<String> remindSign() {
        return ApiClient.getInstance()
                .create(TaskService.class)
                .remindSignCall("walk/task/sign/remind", CommonParams.getCommonParams())
                .a(new ResponseTransformer<>())
                .a(RxUtil.schedulers());
    }

    /**
     * 完成日常任务
     */
    public f_2<VmResultInt> finishDaily(int taskId) {
        return createService(TaskService.class)
                .finishDailyCall("/walk/task/finish/daily",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().put("taskId", taskId).build())
                .a(RxUtil.schedulers());
    }

    /**
     * 领取日常任务奖励
     *
     */
    public f_2<EmptyModel> getDailyReward(int taskId) {
        return createService(TaskService.class)
                .getRewardCall("/walk/task/daily/getReward",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().put("taskId", taskId).build())
                .a(RxUtil.schedulers());
    }



    /**
     * 完成新手任务
     *
     */
    public f_2<VmResultInt> finishNewTask(String taskId) {
        return createService(TaskService.class)
                .finishDailyCall("/walk/task/finish/new",
                        CommonParams.getCommonParams(),
                        ParamsBuilder.create().put("taskId", taskId).build())
                .a(RxUtil.schedulers());
    }

    public interface TaskService {
        //打卡提醒
        @POST
        f_2<BaseResponse<String>> remindSignCall(@Url String url, @HeaderMap Map<String, Object> commonParams);

        //完成任务
        @POST
        f_2<VmResultInt> finishDailyCall(@Url String url,
                                         @HeaderMap Map<String, Object> commonParams,
                                         @QueryMap Map<String, Object> commonParams2);

        //领取每日任务奖励
        @POST
        f_2<EmptyModel> getRewardCall(@Url String url,
                                      @HeaderMap Map<String, Object> commonParams,
                                      @QueryMap Map<String, Object> commonParams2);

    }
}
