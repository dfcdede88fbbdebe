/*
 * Mutable record describing one liveness file by its path, file type and action type, plus a flag
 * marking a screen recording; getters and setters expose each field.
 */
package com.evvemex.lv5.sdk.result;

/**
 * 人脸识别活体文件实体类
 */
public class FaceLiveLivenessFile{

    /**文件路径*/
    private String path;
    /**文件类型*/
    private String fileType;
    /**动作类型*/
    private String actionType;

    /**屏幕录制文件*/
    private boolean isScreenRecord;

    /**
     * Leaves the screen-record flag false by delegating to the four-argument constructor.
     */
    public FaceLiveLivenessFile(String path, String fileType, String actionType) {
        this(path,fileType,actionType,false);
    }

    public FaceLiveLivenessFile(String path, String fileType, String actionType,boolean isScreenRecord){
        this.path = path;
        this.fileType = fileType;
        this.actionType = actionType;
        this.isScreenRecord = isScreenRecord;
    }

    public String getActionType() {
        return actionType;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPath() {
        return path;
    }

    public boolean isScreenRecord() {
        return isScreenRecord;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScreenRecord(boolean screenRecord) {
        isScreenRecord = screenRecord;
    }
}
