/*
 * Serializable bean of the parameters for one upload. The example fills it in and passes it, with
 * a ByteFileObj, to FrwsApiForThirdPart.uploadByteFile. Every field starts null, and nothing here
 * checks or defaults any of them.
 */
package com.sydanex.frws.sdk.core.obj;

import java.io.Serializable;

public class UploadParamObj
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  /**
   * The example sets neither this field nor storePath.
   */
  private String at;
  private String orgSysCode;
  private String orgName;
  private String operDxmc;
  private String operDxbs;
  /**
   * The example makes this value unique per run by appending the current time in milliseconds.
   * After deleting the file, it looks the upload up again through getFileInfoByBizId with this
   * same value.
   */
  private String bizId;
  private String bizType;
  private String storePath;

  public String getAt()
  {
    return this.at;
  }

  public void setAt(String at)
  {
    this.at = at;
  }

  public String getOrgSysCode()
  {
    return this.orgSysCode;
  }

  public void setOrgSysCode(String orgSysCode)
  {
    this.orgSysCode = orgSysCode;
  }

  public String getOrgName()
  {
    return this.orgName;
  }

  public void setOrgName(String orgName)
  {
    this.orgName = orgName;
  }

  public String getOperDxmc()
  {
    return this.operDxmc;
  }

  public void setOperDxmc(String operDxmc)
  {
    this.operDxmc = operDxmc;
  }

  public String getOperDxbs()
  {
    return this.operDxbs;
  }

  public void setOperDxbs(String operDxbs)
  {
    this.operDxbs = operDxbs;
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

  public String getStorePath()
  {
    return this.storePath;
  }

  public void setStorePath(String storePath)
  {
    this.storePath = storePath;
  }
}
