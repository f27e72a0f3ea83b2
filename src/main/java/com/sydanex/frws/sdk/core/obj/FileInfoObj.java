/*
 * A serializable record of one stored file as the SDK hands it back from uploads and lookups. It
 * holds the file's id, the name it was uploaded under and its size, and where it lies, as a
 * storage mark plus a path. It also holds the bizId and bizType it is filed under, who stored it
 * and when, and the organization. Accessors are plain with no checks, so every String or Date
 * field may be null, and fileSize defaults to 0.
 */
package com.sydanex.frws.sdk.core.obj;

import java.io.Serializable;
import java.util.Date;

public class FileInfoObj
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String id;
  private String realName;
  private String storeName;
  private String fileType;
  /**
   * Size in bytes; a three-byte upload reports 3.
   */
  private long fileSize;
  /**
   * Path inside the storage named by storageMark; in direct mode the tests expect it to end with
   * "/" + id + "_" + realName.
   */
  private String filePath;
  /**
   * A bizId may hold several files, one per bizType, so lookups by bizId alone can return more
   * than one record.
   */
  private String bizId;
  private String bizType;
  /**
   * Picks the storage that holds the bytes; a mark that no setting defines makes downloads of this
   * file fail.
   */
  private String storageMark;
  private String groupMark;
  private String operDxbs;
  private String operDxmc;
  private Date operTime;
  private String clientAppMark;
  private String authAppMark;
  private String orgName;
  private String orgSysCode;

  public String getId()
  {
    return this.id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getRealName()
  {
    return this.realName;
  }

  public void setRealName(String realName)
  {
    this.realName = realName;
  }

  public String getStoreName()
  {
    return this.storeName;
  }

  public void setStoreName(String storeName)
  {
    this.storeName = storeName;
  }

  public String getFileType()
  {
    return this.fileType;
  }

  public void setFileType(String fileType)
  {
    this.fileType = fileType;
  }

  public long getFileSize()
  {
    return this.fileSize;
  }

  public void setFileSize(long fileSize)
  {
    this.fileSize = fileSize;
  }

  public String getFilePath()
  {
    return this.filePath;
  }

  public void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }

  public String getBizId()
  {
    return this.bizId;
  }

  public void setBizId(String bizId)
  {
    this.bizId = bizId;
  }

  public String getBizType()
  {
    return this.bizType;
  }

  public void setBizType(String bizType)
  {
    this.bizType = bizType;
  }

  public String getStorageMark()
  {
    return this.storageMark;
  }

  public void setStorageMark(String storageMark)
  {
    this.storageMark = storageMark;
  }

  public String getGroupMark()
  {
    return this.groupMark;
  }

  public void setGroupMark(String groupMark)
  {
    this.groupMark = groupMark;
  }

  public String getOperDxbs()
  {
    return this.operDxbs;
  }

  public void setOperDxbs(String operDxbs)
  {
    this.operDxbs = operDxbs;
  }

  public String getOperDxmc()
  {
    return this.operDxmc;
  }

  public void setOperDxmc(String operDxmc)
  {
    this.operDxmc = operDxmc;
  }

  public Date getOperTime()
  {
    return this.operTime;
  }

  public void setOperTime(Date operTime)
  {
    this.operTime = operTime;
  }

  public String getClientAppMark()
  {
    return this.clientAppMark;
  }

  public void setClientAppMark(String clientAppMark)
  {
    this.clientAppMark = clientAppMark;
  }

  public String getAuthAppMark()
  {
    return this.authAppMark;
  }

  public void setAuthAppMark(String authAppMark)
  {
    this.authAppMark = authAppMark;
  }

  public String getOrgName()
  {
    return this.orgName;
  }

  public void setOrgName(String orgName)
  {
    this.orgName = orgName;
  }

  public String getOrgSysCode()
  {
    return this.orgSysCode;
  }

  public void setOrgSysCode(String orgSysCode)
  {
    this.orgSysCode = orgSysCode;
  }
}
