/*
 * Serializable staff profile: seat type, recording support, account and contact details, a lockout
 * flag, gender, birthday, idCard, avatar, and role and region lists.
 */
package cn.telvenia.zdstob.ui.bean;

import java.io.Serializable;
import java.util.List;

public class StaffBean implements Serializable {


  public int seatType;
  public boolean recordingSupport;


  public String         id;
  public String         masterId;
  public String         memberId;
  public int            groupId;
  public String         account;
  public String         realname;
  public String         alias;
  public String         email;
  public String         mobilePhone;
  public boolean        isLockout;
  public String         createdOn;
  public String         modifiedOn;
  public int            gender;
  public String         birthday;
  public String         idCard;
  public String         avatar;
  /**
   * Role and region data arrive as lists of strings: roleKey alongside roleName, and region
   * alongside regionName.
   */
  public List<String>   roleKey;
  public List<String>   roleName;
  public List<String>   region;
  public List<String>   regionName;
}
