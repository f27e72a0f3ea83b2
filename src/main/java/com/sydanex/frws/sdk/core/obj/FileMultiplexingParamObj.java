/*
 * Request parameters for copying files from a source business record to the target described by
 * the inherited visit fields. Source file ids are kept in two forms, a comma-separated string and
 * a list. The list setter rewrites the string; the list getter builds the list from the string
 * only when the list is missing or empty.
 */
package com.sydanex.frws.sdk.core.obj;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.List;

public class FileMultiplexingParamObj extends VisitParamObj
{
  private static final long serialVersionUID = 1L;
  private String sourceBizId;
  private String sourceBizType;
  private String sourceFileIds;
  private List<String> sourceFileIdList;

  public String getSourceBizId()
  {
    return this.sourceBizId;
  }

  public void setSourceBizId(String sourceBizId)
  {
    this.sourceBizId = sourceBizId;
  }

  public String getSourceBizType()
  {
    return this.sourceBizType;
  }

  public void setSourceBizType(String sourceBizType)
  {
    this.sourceBizType = sourceBizType;
  }

  public String getSourceFileIds()
  {
    return this.sourceFileIds;
  }

  public void setSourceFileIds(String sourceFileIds)
  {
    this.sourceFileIds = sourceFileIds;
  }

  /**
   * The list is built lazily by splitting sourceFileIds on commas. Once it holds elements, a later
   * setSourceFileIds call does not rebuild it, so the two forms can differ.
   */
  public List<String> getSourceFileIdList()
  {
    if (((this.sourceFileIdList == null) || (this.sourceFileIdList.size() == 0)) && 
      (StringUtils.isNotEmpty(this.sourceFileIds)))
    {
      this.sourceFileIdList = StringUtils.splitString2List(this.sourceFileIds, ",");
    }
    return this.sourceFileIdList;
  }

  public void setSourceFileIdList(List<String> sourceFileIdList)
  {
    this.sourceFileIdList = sourceFileIdList;

    // A null or empty list clears sourceFileIds to null. It is not set to an empty string, so the
    // HTTP layer later sends it as an empty value.
    if ((sourceFileIdList != null) && (sourceFileIdList.size() > 0))
    {
      String[] fileIdArr = sourceFileIdList.toArray(new String[0]);
      String fileIds = StringUtils.arrayToString(fileIdArr, ",");
      setSourceFileIds(fileIds);
    }
    else
    {
      setSourceFileIds(null);
    }
  }
}
