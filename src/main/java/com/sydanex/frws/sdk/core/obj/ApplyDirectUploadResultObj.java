/*
 * Serializable bean for a direct-upload result. It carries at, the organisation code and name, and
 * the operDxmc/operDxbs pair that UploadParamObj also has, plus an upload URL and an outcome. The
 * outcome starts as failure with an empty message, so a result that is never filled in reads as
 * unsuccessful.
 */
package com.sydanex.frws.sdk.core.obj;

import java.io.Serializable;

public class ApplyDirectUploadResultObj
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String at;
  private String orgSysCode;
  private String orgName;
  private String operDxmc;
  private String operDxbs;
  private String uploadUrl;
  /**
   * Exposed through getIsSuccess and setIsSuccess, so bean introspection names the property
   * isSuccess and not success.
   */
  private boolean isSuccess = false;

  /**
   * Starts empty, not null, so a caller can print or concatenate it before anything sets it.
   */
  private String msg = "";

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

  public String getUploadUrl()
  {
    return this.uploadUrl;
  }

  public void setUploadUrl(String uploadUrl)
  {
    this.uploadUrl = uploadUrl;
  }

  public boolean getIsSuccess()
  {
    return this.isSuccess;
  }

  public void setIsSuccess(boolean isSuccess)
  {
    this.isSuccess = isSuccess;
  }

  public String getMsg()
  {
    return this.msg;
  }

  public void setMsg(String msg)
  {
    this.msg = msg;
  }
}
