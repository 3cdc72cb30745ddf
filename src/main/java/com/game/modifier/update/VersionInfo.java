/*
 * Holds one version's update details: code, name, APK address, crc, upForce and a set of display
 * texts and button labels. Only five fields go through toBundle and the Bundle constructor, plus
 * bPopText when it is set. The title, summary, detail and button texts, updateFlags and the rest
 * are therefore lost when an instance is passed between components that way.
 */
package com.game.modifier.update;

import android.os.Bundle;

public final class VersionInfo {
	private int versionCode;
	private String versionName;
	private String apkUrl;
	private String crc;
	private int upForce;
	private String bPopText;
	/* 标题 */
	private String title = null;
	/* 更新说明 */
	private String summary = null;
	/* 更新说明的详细信息 */
	private String detailText = null;
	/* 弹窗描述信息 */
	private String popText = null;
	/* 更新提示信息 */
	private String notes = null;
	/* 额外信息 */
	private String extraInfo = null;
	/* 版本升级是否静默 */
	private boolean silent = false;
	/*升级显示类型 */
	private int updateFlags = 0;
	/* 更新按钮文字 */
	private String updateButtonText = null;
	/* 取消按钮文字 */
	private String cancelButtonText = null;

	/**
	 * Every field keeps its default (0, null or false) until the setters fill it.
	 */
	public VersionInfo()
	{
	}

	public VersionInfo(Bundle bundle)
	{
		// A null bundle leaves every field at its default: 0 for numbers, null for strings and
		// false for silent.
		if (bundle != null)
		{
			this.versionCode = bundle.getInt( "versionCode" );
			this.versionName = bundle.getString( "versionName" );
			this.apkUrl = bundle.getString( "apkUrl" );
			this.crc = bundle.getString( "crc" );
			this.upForce = bundle.getInt( "upForce" );
			// Copied into popText so getPopText returns the bundled text after a round trip;
			// missing keys read as 0 for ints and null for strings.
			this.bPopText = bundle.getString( "bPopText" );
			this.popText = bPopText;
		}
	}

	/**
	 * Keys match those the Bundle constructor reads, so a round trip keeps the five core fields
	 * and bPopText.
	 */
	public final Bundle toBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putInt( "versionCode", this.versionCode );
		bundle.putString( "versionName", this.versionName );
		bundle.putString( "apkUrl", this.apkUrl );
		bundle.putString( "crc", this.crc );
		bundle.putInt( "upForce", this.upForce );
		// Skipped when null so the key is absent; the Bundle constructor then reads null for it
		// all the same.
		if (bPopText != null)
		{
			bundle.putString( "bPopText", this.bPopText );
		}
		return bundle;
	}

	public final String getApkUrl()
	{
		return apkUrl;
	}

	public final void setApkUrl(String apkUrl)
	{
		this.apkUrl = apkUrl;
	}

	public final String getVersionName()
	{
		return versionName;
	}

	public final void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public final int getVersionCode()
	{
		return versionCode;
	}

	public final void setVersionCode(int versionCode)
	{
		this.versionCode = versionCode;
	}

	public final String getCrc()
	{
		return crc;
	}

	public final void setCrc(String crc)
	{
		this.crc = crc;
	}

	public final int getUpForce()
	{
		return upForce;
	}

	public final void setUpForce(int upForce)
	{
		this.upForce = upForce;
	}

	public final int getUpdateFlags()
	{
		return updateFlags;
	}

	public final void setUpdateFlags(int updateFlags)
	{
		this.updateFlags = updateFlags;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getSummary()
	{
		return summary;
	}

	public final void setSummary(String summary)
	{
		this.summary = summary;
	}

	/**
	 * Sets only bPopText; popText takes this value only when an instance is built from a Bundle.
	 */
	public final void setBPopText(String bPopText)
	{
		this.bPopText = bPopText;
	}

	public final String getDetailText()
	{
		return detailText;
	}

	public final void setDetailText(String detailText)
	{
		this.detailText = detailText;
	}

	public final String getPopText()
	{
		return popText;
	}

	public final void setPopText(String popText)
	{
		this.popText = popText;
	}

	public final void setNotes(String notes)
	{
		this.notes = notes;
	}

	public final void setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
	}

	public final String getCancelButtonText()
	{
		return cancelButtonText;
	}

	public final void setCancelButtonText(String cancelButtonText)
	{
		this.cancelButtonText = cancelButtonText;
	}

	public final String getUpdateButtonText()
	{
		return updateButtonText;
	}

	public final void setUpdateButtonText(String updateButtonText)
	{
		this.updateButtonText = updateButtonText;
	}

}
