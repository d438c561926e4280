package com.ixvora.ixvora.internal;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class IRUserData {

    private String userName;
    private String userEmail;
    private String customValueOne;
    private String customValueTwo;
    private String userMobile;
    final String TAG = "IR-UD";

    /**
     * Instantiates a new IRUserData.
     */
    public IRUserData() {

    }

    private IRUserData(Builder builder) {
        userName = builder.userName;
        userEmail = builder.userEmail;
        userMobile = builder.userMobile;
        customValueOne = builder.customValueOne;
        customValueTwo = builder.customValueTwo;
    }

    /**
     * Gets user name.
     *
     * @return the user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Gets user email.
     *
     * @return the user email
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Gets custom value one.
     *
     * @return the custom value 1
     */
    public String getCustomValueOne() {
        return customValueOne;
    }

    /**
     * Gets custom value two.
     *
     * @return the custom value 2
     */
    public String getCustomValueTwo() {
        return customValueTwo;
    }

    /**
     * Gets user mobile.
     *
     * @return the user mobile
     */
    public String getUserMobile() {
        return userMobile;
    }

    /**
     * Reads only the builder passed in, not this instance's fields; returns null if the builder is
     * null or building the JSON fails.
     */
    public JSONObject inspectValues(IRUserData.Builder builder) {
        JSONObject userData = null;
        if(builder != null) {
            try {
                IRUserData userDataObject = new IRUserData(builder);

                String name = userDataObject.getUserName();
                String email = userDataObject.getUserEmail();
                String mobile = userDataObject.getUserMobile();
                String customValue = userDataObject.getCustomValueOne();
                String customValue2 = userDataObject.getCustomValueTwo();

                // Every key is always present; a null value is written as "" so readers can test
                // isEmpty instead of handling missing keys. For example, a builder with only an
                // email set gives fname "", mobile "", customValue "" and customValue2 "".
                userData = new JSONObject();
                // The user name is written under the key "fname", not "userName".
                userData.put("fname", name == null ? "" : name);
                userData.put("email", email == null ? "" : email);
                userData.put("mobile", mobile == null ? "" : mobile);
                userData.put("customValue", customValue == null ? "" : customValue);
                userData.put("customValue2", customValue2 == null ? "" : customValue2);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
            }
        }
        return userData;
    }

    /**
     * The type Builder is used to set the fields of {@link IRUserData}.
     */
    public static class Builder {
        /**
         * User name.
         */
        private String userName;

        /**
         * User email.
         */
        private String userEmail;

        /**
         * User mobile.
         */
        private String userMobile;

        /**
         * Custom value 1 of the user.
         */
        private String customValueOne;

        /**
         * Custom value 2 of the user.
         */
        private String customValueTwo;

        /**
         * Instantiates a new Builder.
         */
        public Builder() {
        }

        /**
         * Sets user name.
         *
         * @param userName the user name
         */
        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Sets user email.
         *
         * @param userEmail the user email
         */
        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        /**
         * Sets custom value 1.
         *
         * @param customValueOne the custom value 1
         */
        public void setCustomValueOne(String customValueOne) {
            this.customValueOne = customValueOne;
        }

        /**
         * Sets custom value 2.
         *
         * @param customValueTwo the custom value 2
         */
        public void setCustomValueTwo(String customValueTwo) {
            this.customValueTwo = customValueTwo;
        }

        /**
         * Sets user Mobile.
         *
         * @param userMobile the user mobile
         */
        public void setUserMobile(String userMobile) {
            this.userMobile = userMobile;
        }

        /**
         * Builds an {@link IRUserData} from the user name, mobile, e-mail, custom value 1 and
         * custom value 2 set on this builder.
         *
         * @return {@link IRUserData} the built user data
         */
        public IRUserData build() {
            return new IRUserData(this);
        }
    }
}
