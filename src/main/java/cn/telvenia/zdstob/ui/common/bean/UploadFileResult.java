/*
 * Public-field record of one uploaded attachment: its case, stored path, category, creator,
 * creation time and names.
 */
package cn.telvenia.zdstob.ui.common.bean;

public class UploadFileResult {

    public int id;
    public String caseId;
    public String attachmentPath;
    public int categoryId;
    public String createdOn;
    public String createdBy;
    public String description;
    public String fileName;
}
