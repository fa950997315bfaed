package com.brarorex.barista.domain.cost

import com.google.common.hash.Hashing
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionRepository
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.product.ImportedProductRepository
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.web.cost.EstimateCostRequest
import javax.script.Invocable
import javax.script.ScriptContext
import javax.script.ScriptEngine
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror
import mu.KotlinLogging
import org.springframework.stereotype.Service

@Service
class EstimateCostService(
    private val importedProductRepository: ImportedProductRepository,
    private val productRepository: ProductRepository,
    private val deliveryOptionRepository: DeliveryOptionRepository
) {
    private val log = KotlinLogging.logger {}

    val scriptEngine: ScriptEngine = run {
        val nashornFactory = NashornScriptEngineFactory()
        nashornFactory.getScriptEngine(
            "-strict",
            "--no-java",
            "--no-syntax-extensions"
        ).apply {
            // Removes these global functions from the engine scope so scripts cannot call them by
            // name.
            getBindings(ScriptContext.ENGINE_SCOPE).apply {
                remove("exit")
                remove("quit")
                remove("load")
                remove("loadWithNewGlobal")
            }
        }
    }

    /**
     * Checks run in this order: a missing product throws ProductDoesNotExist, a missing script
     * throws CostEstimationNotConfigured, and only then a missing delivery option throws
     * DeliveryOptionDoesNotExist.
     */
    fun invoke(request: EstimateCostRequest): CostEstimate = (productRepository.findByRoomIdAndName(request.roomId, request.productName)
        ?: throw ProductDoesNotExist())
        .costEstimationScript
        ?.content
        ?.let { script ->
            deliveryOptionRepository.find(request.roomId, request.deliveryOptionName)
                ?.let { deliveryOption ->
                    CostEstimationInput(
                        request = request,
                        product = importedProductRepository.findOne(request.roomId, request.productName)!!, // product existence was already checked above
                        deliveryOption = deliveryOption
                    )
                }
                ?.let { input ->
                    val scriptResult = try {
                        // Evaluating the script defines `estimateCost` in the shared engine's
                        // global scope, and invokeFunction then calls it, one request at a time so
                        // that no other room's script replaces it in between. The result must be a
                        // script object, or the cast fails.
                        synchronized(scriptEngine) {
                            scriptEngine.eval(script)

                            (scriptEngine as Invocable)
                                .invokeFunction("estimateCost", input) as ScriptObjectMirror
                        }
                    } catch (e: Exception) {
                        log.debug {
                            "Execution of cost estimation script with $input failed. Details: ${e.message}"
                        }
                        // Any failure is reported with its message only; the input and details go
                        // to the debug log.
                        throw ScriptEvaluationError(e.message)
                    }

                    // `items` is optional: if it is absent or null, the estimate has an empty item
                    // list.
                    val items = scriptResult.extract<ScriptObjectMirror?>("items")
                        ?.values
                        ?.map {
                            val item = it as ScriptObjectMirror
                            // A missing `style` falls back to OPTION_1, while an unknown style
                            // name throws.
                            CostEstimateItem(
                                name = item.extract("name"),
                                description = item.extract("description"),
                                cost = item.extract<Number>("cost"),
                                style = item.extract("style", CostEstimateItem.Style.OPTION_1.name).style()
                            )
                        }

                    CostEstimate(
                        total = scriptResult.extract<Number>("total"),
                        description = scriptResult.extract("description"),
                        items = items ?: emptyList()
                    ).also { estimate ->
                        log.trace {
                            // Evaluated only when trace logging is on. It identifies which script
                            // produced the estimate without logging the whole script.
                            val checksum = Hashing.crc32().hashString(script, Charsets.UTF_8)
                            "Cost estimation script [$checksum] calculated $estimate from $input"
                        }
                    }
                }
                ?: throw DeliveryOptionDoesNotExist()
        }
        ?: throw CostEstimationNotConfigured()

    operator fun invoke(order: Order): CostEstimate = invoke(EstimateCostRequest(order))

    private fun String.style() = try {
        CostEstimateItem.Style.valueOf(this)
    } catch (e: IllegalArgumentException) {
        throw ScriptEvaluationError("Unknown cost item style: `$this`")
    }

    class CostEstimationNotConfigured : RuntimeException()

    class ProductDoesNotExist : RuntimeException()

    class DeliveryOptionDoesNotExist : RuntimeException()

    class ScriptEvaluationError(message: String?) : RuntimeException(message ?: "unknown")
}

/**
 * Obtains a value of type [T]. A null value is rejected unless [T] is nullable.
 *
 * @throws EstimateCostService.ScriptEvaluationError if the value is a disallowed null, an infinite or NaN number,
 * or is not of type [T].
 */
private inline fun <reified T> ScriptObjectMirror.extract(name: String): T {
    val value = this.get(name)
    // `null !is T` holds only when T is a non-nullable type, so nullable targets accept null.
    if (null !is T && value == null) {
        throw EstimateCostService.ScriptEvaluationError("`$name` must not be NULL")
    }
    if (value is Number) {
        // JavaScript's Infinity and NaN are numbers too and would otherwise pass the cast
        val number = value.toDouble()
        when {
            number.isInfinite() -> throw EstimateCostService.ScriptEvaluationError("`$name` is not a number")
            number.isNaN() -> throw EstimateCostService.ScriptEvaluationError("`$name` is not a number")
        }
    }
    return try {
        value as T
    } catch (e: ClassCastException) {
        throw EstimateCostService.ScriptEvaluationError("`$name` must be ${T::class.simpleName}")
    }
}

/**
 * Obtains an optional value. If it is null then the passed in [default] value is returned.
 *
 * @throws EstimateCostService.ScriptEvaluationError if the value is not null and is not of type [T].
 */
private inline fun <reified T> ScriptObjectMirror.extract(name: String, default: T): T = when (val value = this.get(name)) {
    // Unlike the required variant, a number here is not checked for NaN or Infinity.
    null -> default
    else -> try {
        value as T
    } catch (e: ClassCastException) {
        throw EstimateCostService.ScriptEvaluationError("`$name` must be ${T::class.simpleName}")
    }
}
