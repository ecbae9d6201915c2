/*
 * Single-method callback that receives a manager's initialization result.
 */
package ads

fun interface InitListener {
    fun onResult(result: InitResult)
}
