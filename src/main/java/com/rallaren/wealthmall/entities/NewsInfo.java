/*
 * Holds one news item as plain String fields. The fields are filled one by one through the
 * setters, or all at once by fromJSON from a JSON object. fromJSON returns null when any key it
 * reads fails, so callers must check the result before use.
 */
package com.rallaren.wealthmall.entities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfo implements Serializable
{
	
	private String summary;  //摘要
	private String surveymasters;  //关联调研大师
	private String forecasts;   //关联预测
	/**
	 * Kept as the raw string from the source; this class does no date parsing, so any format check
	 * is up to the caller.
	 */
	private String createTime; //创建时间
	private String text;  //内容
	private String text_type;  //新闻来源 网站源
	private String textId;   // 新闻id  
	private String link_Ob_Type;  //关联类别
	private String id;
	private String title;    //标题
	private String link_Ob_Name;  //关联组合
	private String portfolios;  //组合列表
	private String relate_Stock;  //关联个股
	private String imgurl;   //图片地址
	/**
	 * fromJSON does not read this field, so it stays null unless setLink_Ob_Id is called.
	 */
	private String link_Ob_Id;
	/**
	 * Also skipped by fromJSON; only setOb_type fills it.
	 */
	private String ob_type;
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getSurveymasters() {
		return surveymasters;
	}
	public void setSurveymasters(String surveymasters) {
		this.surveymasters = surveymasters;
	}
	public String getForecasts() {
		return forecasts;
	}
	public void setForecasts(String forecasts) {
		this.forecasts = forecasts;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText_type() {
		return text_type;
	}
	public void setText_type(String text_type) {
		this.text_type = text_type;
	}
	public String getTextId() {
		return textId;
	}
	public void setTextId(String textId) {
		this.textId = textId;
	}
	public String getLink_Ob_Type() {
		return link_Ob_Type;
	}
	public void setLink_Ob_Type(String link_Ob_Type) {
		this.link_Ob_Type = link_Ob_Type;
	}
	public String getLink_Ob_Id() {
		return link_Ob_Id;
	}
	public void setLink_Ob_Id(String link_Ob_Id) {
		this.link_Ob_Id = link_Ob_Id;
	}
	public String getOb_type() {
		return ob_type;
	}
	public void setOb_type(String ob_type) {
		this.ob_type = ob_type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink_Ob_Name() {
		return link_Ob_Name;
	}
	public void setLink_Ob_Name(String link_Ob_Name) {
		this.link_Ob_Name = link_Ob_Name;
	}
	public String getPortfolios() {
		return portfolios;
	}
	public void setPortfolios(String portfolios) {
		this.portfolios = portfolios;
	}
	public String getRelate_Stock() {
		return relate_Stock;
	}
	public void setRelate_Stock(String relate_Stock) {
		this.relate_Stock = relate_Stock;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
	/**
	 * Builds the instance inside the try, so a JSONException from any getString call, such as for
	 * a missing key, drops the partly filled object and yields null instead. Example: input with
	 * every key but "imgurl" has thirteen fields read, fails on the fourteenth, and returns null.
	 */
	public static NewsInfo fromJSON(JSONObject objCurrent) 
	{
		NewsInfo infoNews;
		try {
			infoNews = new NewsInfo();
			// Keys must match the JSON names exactly, including case, and are read in this order;
			// the first failing key ends the reading.
			infoNews.setSummary(objCurrent.getString("summary"));
			infoNews.setSurveymasters(objCurrent.getString("surveymasters"));
			infoNews.setForecasts(objCurrent.getString("forecasts"));
			infoNews.setCreateTime(objCurrent.getString("createTime"));
			infoNews.setText(objCurrent.getString("text"));
			infoNews.setText_type(objCurrent.getString("text_type"));
			infoNews.setTextId(objCurrent.getString("textId"));
			infoNews.setLink_Ob_Type(objCurrent.getString("link_Ob_Type"));
			infoNews.setId(objCurrent.getString("id"));
			infoNews.setTitle(objCurrent.getString("title"));
			infoNews.setLink_Ob_Name(objCurrent.getString("link_Ob_Name"));
			infoNews.setPortfolios(objCurrent.getString("portfolios"));
			infoNews.setRelate_Stock(objCurrent.getString("relate_Stock"));
			infoNews.setImgurl(objCurrent.getString("imgurl"));
			
			
		} catch (JSONException e) {
			// Assigning here also satisfies Java's definite-assignment rule, since the single
			// return below is reached on both paths.
			infoNews = null;
		}
		return infoNews;
	}
	
}
