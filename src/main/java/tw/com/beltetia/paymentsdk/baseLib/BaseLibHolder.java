/*
 * Declares an empty final class that has no fields or methods.
 */
package tw.com.beltetia.paymentsdk.baseLib;

public final class BaseLibHolder {

}
