/*
 * Serializable bean of the parameters for a visit: a fileId, a bizId and bizType, plus at, vt,
 * operDxmc and operDxbs. Of these, at, bizId, bizType, operDxmc and operDxbs share their names
 * with fields of UploadParamObj. All of them start null, and nothing here validates them.
 */
package com.sydanex.frws.sdk.core.obj;

import java.io.Serializable;

public class VisitParamObj
  implements Serializable
{
  /**
   * Fixed, so Java serialization uses this ID and does not compute one from the shape of the
   * class.
   */
  private static final long serialVersionUID = 1L;
  private String at;
  private String vt;
  private String fileId;
  private String bizId;
  private String bizType;
  private String operDxmc;
  private String operDxbs;

  public String getAt()
  {
    return this.at;
  }

  public void setAt(String at)
  {
    this.at = at;
  }

  public String getVt()
  {
    return this.vt;
  }

  public void setVt(String vt)
  {
    this.vt = vt;
  }

  public String getFileId()
  {
    return this.fileId;
  }

  public void setFileId(String fileId)
  {
    this.fileId = fileId;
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
}
