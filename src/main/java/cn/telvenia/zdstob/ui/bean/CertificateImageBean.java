/*
 * Image entry with a path and an isAdd flag; the two-argument constructor leaves id at -1.
 */
package cn.telvenia.zdstob.ui.bean;

public class CertificateImageBean {
    public int id = -1;
    public String path;
    public boolean isAdd;

    public CertificateImageBean(String path, boolean isAdd) {
        this.path = path;
        this.isAdd = isAdd;
    }

    public CertificateImageBean(int id, String path, boolean isAdd) {
        this.id = id;
        this.path = path;
        this.isAdd = isAdd;
    }
}
