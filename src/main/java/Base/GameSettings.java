/*
 * Network endpoints, client identity, record store names and payment service ids used by the
 * client. The main and second port lists each hold one entry, 5200. final fixes only the array
 * reference, not its elements.
 */
package Base;

public class GameSettings {
	/**
	 * The older record store name is kept beside the current one.
	 */
	public final static String BAN_DEVICE_RECORD_STORE_NAME_OLD = "banned_player_id";
	public final static String BAN_DEVICE_RECORD_STORE_NAME = "rqWPBnn_98";
	public final static int c_net_ports_main[] = { 5200 };
	public final static int c_net_ports_second[] = { 5200 };
	public final static String c_net_is_main_port_url = "http://du.game-host.example/game_ww2_production/scripts/fow_connect_main.php?client_version_id=xen&client_protocol_version=55";
	
	/** is по https */
	public final static String c_net_is_main_port_url_https = "https://win.game-host.example/game_ww2_production/scripts/fow_connect_main.php?client_version_id=xen&client_protocol_version=55";
	/**
	 * The error-report port is kept as a string, unlike the int port arrays.
	 */
	public final static String c_net_mistace_port = "54014";
	/**
	 * This socket address prefix ends in a colon, so a port number has to be appended to it.
	 */
	public final static String c_net_server2 = "socket://du.game-host.example:";
	/**
	 * Holds the same value that both connect URLs pass as client_version_id.
	 */
	public final static String clientId = "xen";
	
	/**
	 * Ид проекта в 2pay
	 */
	public final static String SERVICE_2PAY_PROJECT_ID = "YOUR_2PAY_PROJECT_ID";
	/**
	 * Ид корневой папки продукта в NextPay
	 */
	public final static String SERVICE_NEXTPAY_ROOT_FOLDER_ID = "YOUR_NEXTPAY_ROOT_FOLDER_ID";
	/**
	 * Ид торгового продукта в NextPay
	 */
	public final static String SERVICE_NEXTPAY_PRODUCT_ID = "YOUR_NEXTPAY_PRODUCT_ID";
			
	
}
