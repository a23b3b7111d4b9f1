/*
 * Holds the task-centre reply that CallService.central wraps in its envelope: one header image URL
 * and a list of tasks, each with an id, type, name, description, reward value and reward status.
 * The fields are filled by JSON parsing, and only rewardStatus can be changed afterwards.
 */
package com.renbevia.tnpd.bean;

import java.util.List;

/**
 * Task centre: the header picture and the task list.
 */
public class TaskBean {

    private String imgUrl;
    private List<DataListBean> dataList;

    public String getImgUrl() {
        return imgUrl;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    /**
     * One task and its reward.
     */
    public static class DataListBean {

        private String taskID;
        private int type;
        private String name;
        private String description;
        private int value;
        // 0 to do, 1 in progress, 2 done, 3 reward received.
        private int rewardStatus;

        public String getTaskID() {
            return taskID;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getValue() {
            return value;
        }

        public int getRewardStatus() {
            return rewardStatus;
        }

        /**
         * Changes only this in-memory copy; nothing here tells the server.
         */
        public void setRewardStatus(int rewardStatus) {
            this.rewardStatus = rewardStatus;
        }
    }
}
