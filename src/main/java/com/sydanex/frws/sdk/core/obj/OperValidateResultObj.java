/*
 * Serializable result of an operation check. It holds the group, storage, auth-app and client-app
 * marks and the client root URL, plus a success flag and a message.
 */
package com.sydanex.frws.sdk.core.obj;

import java.io.Serializable;

public class OperValidateResultObj
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String groupMark;
  private String storageMark;
  private String authAppMark;
  private String clientAppMark;
  private String clientRootUrl;
  /**
   * Defaults to false, so a result that is never marked successful reads as failed.
   */
  private boolean isSuccess = false;

  /**
   * Starts as an empty string rather than null, so callers can append to or print the message
   * without a null check.
   */
  private String msg = "";

  public String getGroupMark()
  {
    return this.groupMark;
  }

  public void setGroupMark(String groupMark)
  {
    this.groupMark = groupMark;
  }

  public String getStorageMark()
  {
    return this.storageMark;
  }

  public void setStorageMark(String storageMark)
  {
    this.storageMark = storageMark;
  }

  public String getAuthAppMark()
  {
    return this.authAppMark;
  }

  public void setAuthAppMark(String authAppMark)
  {
    this.authAppMark = authAppMark;
  }

  public String getClientAppMark()
  {
    return this.clientAppMark;
  }

  public void setClientAppMark(String clientAppMark)
  {
    this.clientAppMark = clientAppMark;
  }

  public String getClientRootUrl()
  {
    return this.clientRootUrl;
  }

  public void setClientRootUrl(String clientRootUrl)
  {
    this.clientRootUrl = clientRootUrl;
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
