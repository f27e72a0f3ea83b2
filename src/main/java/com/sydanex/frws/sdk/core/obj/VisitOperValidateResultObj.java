/*
 * Adds a file path to the fields it inherits from OperValidateResultObj. The path starts null
 * until set.
 */
package com.sydanex.frws.sdk.core.obj;

public class VisitOperValidateResultObj extends OperValidateResultObj
{
  private static final long serialVersionUID = 1L;
  private String filePath;

  public String getFilePath()
  {
    return this.filePath;
  }

  public void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }
}
