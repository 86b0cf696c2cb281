// Stand-in for the Umeng social login module com.hjq.umeng (not served): only the members this app calls.
package com.hjq.umeng;

public final class UmengLogin {
    private UmengLogin() {
    }

    /** The user a platform login gives back. */
    public static class LoginData {
        private final String id;
        private final String name;
        private final String sex;
        private final String avatar;

        public LoginData(String id, String name, String sex, String avatar) {
            this.id = id;
            this.name = name;
            this.sex = sex;
            this.avatar = avatar;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public interface OnLoginListener {
        default void onStart(Platform platform) {
        }

        void onSucceed(Platform platform, LoginData data);

        void onError(Platform platform, Throwable t);

        default void onCancel(Platform platform) {
        }
    }
}
