/*
 * Sends profile changes, each posted to user/update as a single form field. All three methods
 * share one busy flag, so while one change is pending any other is dropped.
 */
package qsbk.app.millionaire.api;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.http.HttpCallback;

/**
 * Profile changes. One change is sent at a time.
 */
public class ProfileUpdater extends BusyLoader {

    /**
     * 修改昵称
     */
    public void updateName(String name, final HttpCallback callback) {
        send(service(ApiConfig.ProfileService.class).updateName(name), callback);
    }

    /**
     * 修改头像
     */
    public void updateAvator(String avatar, final HttpCallback callback) {
        send(service(ApiConfig.ProfileService.class).updateAvatar(avatar), callback);
    }

    /**
     * 修改充值限额
     */
    public void updateLimit(long limit, final HttpCallback callback) {
        // limit is posted as the charge_limit field, the same key AppConfigManager reads from the
        // config.
        send(service(ApiConfig.ProfileService.class).updateLimit(limit), callback);
    }
}
