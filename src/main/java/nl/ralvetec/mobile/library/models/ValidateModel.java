package nl.ralvetec.mobile.library.models;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;

public class ValidateModel extends BaseModel {

	private static final long serialVersionUID = -6839402869316512647L;

	@SerializedName("MovexCode")
	public String MovexCode;
	
	@SerializedName("OTP")
	public String OTP;

	public ValidateModel(String movexCode, String otp) {
		this.MovexCode 	= movexCode;
		this.OTP		= otp;
	}
	
	/**
	 * Get after reading the last letter from the OTP
	 * @return
	 */
	public String getIPType () {
		// OTP must be at least one character, or substring throws. This also shortens OTP, so a
		// second call returns a different character.
		String ipType = OTP.substring(OTP.length() -1); // get the last character
		setOTP();
		return ipType;
	}
	
	/**
	 * Get the OTP, remove the last character before 'sending' it to the web services;
	 * @return
	 */
	public String getOTP () {
		// Leaves OTP unchanged, e.g. "123456A" gives "123456".
		return OTP.substring(0, OTP.length() -1); // remove the last character
	}
	
	/**
	 * Set the Actual OTP without weird last character
	 */
	public void setOTP () {
		// Each call removes one more character.
		this.OTP = getOTP();
	}
}
