/*
 * Holds the fields that FunctionFilterManager parses from a light-leak subfolder's info.json:
 * display text, blend filter type as an enum constant name, strength and rotation. The name and
 * groupname fields are carried too, but the manager never reads them.
 */
package org.cynefen.lib.filter.gpu.funcfilter.entity;

public class EffectJsonRes {
	
	private String showtext;
	private String name;
	private String groupname;
	private String gpufiltertype;
	private int strength;
	private int rotation;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShowtext() {
		return showtext;
	}
	public void setShowtext(String showtext) {
		this.showtext = showtext;
	}
	
	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGpufiltertype() {
		return gpufiltertype;
	}
	public void setGpufiltertype(String gpufiltertype) {
		this.gpufiltertype = gpufiltertype;
	}
	public int getStrength() {
		return strength;
	}
	public void setStrength(int strength) {
		this.strength = strength;
	}
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	
}
