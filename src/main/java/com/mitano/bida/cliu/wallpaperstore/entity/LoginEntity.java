/*
 * Gson shape of the saved login_entity JSON. BaseActivity reads the role from it, and BaseFragment
 * puts the user id into request tokens.
 */
package com.mitano.bida.cliu.wallpaperstore.entity;

public class LoginEntity {
	private UserInfo user;

	public UserInfo getUser() {
		return user;
	}

	public static class UserInfo {
		private String userId;
		private int roleId;
		private boolean showShoppingCar;

		public String getUserId() {
			return userId;
		}

		public int getRoleId() {
			return roleId;
		}

		public boolean isShowShoppingCar() {
			return showShoppingCar;
		}
	}
}
