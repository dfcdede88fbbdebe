/*
 * Value object for one liveness output file, described by path, file type and action type plus a
 * screen-record flag. Every field stays mutable through its setter.
 */
package com.evvemex.lv5.sdk.manager.bean;

/**
 * 文件类
 */
public class FaceLivenessFile {
    private String actionType;
    /**
     * 文件类型
     */
    private String fileType;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 是否录屏
     */
    private boolean isScreenRecord;

    /**
     * The three-argument form delegates to the full constructor with false, so the file is marked
     * as not a screen recording.
     */
    public FaceLivenessFile(String path, String fileType, String actionType){
        this(path, fileType, actionType,false);
    }

    /**
     * No argument is checked, so any of the strings may be null.
     */
    public FaceLivenessFile(String path, String fileType, String actionType,boolean isScreenRecord){
        this.path = path;
        this.fileType = fileType;
        this.actionType = actionType;
        this.isScreenRecord = isScreenRecord;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isScreenRecord() {
        return isScreenRecord;
    }

    public void setScreenRecord(boolean screenRecord) {
        isScreenRecord = screenRecord;
    }
}
