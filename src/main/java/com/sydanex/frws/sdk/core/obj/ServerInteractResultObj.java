/*
 * Serializable envelope for a server reply: a status flag that starts false, a message that starts
 * empty, and an untyped payload.
 */
package com.sydanex.frws.sdk.core.obj;

import java.io.Serializable;

public class ServerInteractResultObj
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  private boolean status = false;

  private String msg = "";
  /**
   * Typed as Object, so a caller must cast it to whatever the reply carries. It stays null until
   * set.
   */
  private Object data;

  public boolean getStatus()
  {
    return this.status;
  }

  public void setStatus(boolean status)
  {
    this.status = status;
  }

  public String getMsg()
  {
    return this.msg;
  }

  public void setMsg(String msg)
  {
    this.msg = msg;
  }

  public Object getData()
  {
    return this.data;
  }

  public void setData(Object data)
  {
    this.data = data;
  }
}
