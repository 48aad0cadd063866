/*
 * Holds the state of an auth-code list screen and runs three server calls that change it: loading
 * all codes, creating one and resetting one. Each call subscribes on an RxJava IO thread, delivers
 * its result on the main thread and is tracked in one CompositeDisposable, which is cleared with
 * the ViewModel. Lasting state goes out through a StateFlow, and dialog show and dismiss requests
 * go through a Channel. A successful reset reloads the list, while a successful create adds the
 * new code to the front of the local list.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.AuthCodeService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.mvp.model.entity.AuthCode
import info.zalbebex.pro.mvp.model.entity.BaseResp
import info.zalbebex.pro.util.TimeUtils
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.cache.UserCache
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthCodeViewModel : ViewModel() {

    /**
     * Holds the codes and the loading, refreshing and error flags, and each change replaces it
     * with a copy.
     */
    private val _uiState = MutableStateFlow(AuthCodeUiState())
    val uiState: StateFlow<AuthCodeUiState> = _uiState.asStateFlow()

    /**
     * Rendezvous channel: each send suspends until a collector takes the event, and no event is
     * replayed to later collectors.
     */
    private val _events = Channel<AuthCodeEvent>()
    val events: Flow<AuthCodeEvent> = _events.receiveAsFlow()

    private val disposables = CompositeDisposable()

    /**
     * Starts a non-refresh load as soon as the ViewModel is built, so isLoading is set before the
     * first render.
     */
    init {
        loadData()
    }

    fun createCode() {
        // Creating a code requires at least 10000 points
        val user = UserCache.loadCurrentUser()
        if (user.score < 10000) {
            ToastComponent.showSuccess("您的积分不足！")
            return
        }
        
        sendEvent(AuthCodeEvent.ShowLoadingDialog("创建中, 请稍后"))
        
        val observer = UseCase.get(AuthCodeService::class.java)
            .create()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserve<AuthCode>() {
                override fun onNext(authCode: AuthCode) {
                    ToastComponent.showSuccess("创建成功")
                    sendEvent(AuthCodeEvent.DismissLoadingDialog)
                    // Puts the new code first, so with codes [A, B] the list becomes [new, A, B].
                    // Its createTime comes from the device clock.
                    _uiState.update { currentState ->
                        authCode.createTime = TimeUtils.getCurrentTime()
                        val newList = mutableListOf(authCode)
                        newList.addAll(currentState.codes)
                        currentState.copy(codes = newList)
                    }
                }

                // After the base observer handles the error, the dialog is closed and the list
                // stays unchanged.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    sendEvent(AuthCodeEvent.DismissLoadingDialog)
                }
            })
        disposables.add(observer)
    }

    /**
     * isRefresh chooses which flag is raised, and both flags are cleared on success and on error.
     */
    fun loadData(isRefresh: Boolean = false) {
        if (isRefresh) {
            _uiState.update { it.copy(isRefreshing = true, isError = false) }
        } else {
            _uiState.update { it.copy(isLoading = true, isError = false) }
        }

        val observer = UseCase.get(AuthCodeService::class.java)
            .getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserve<List<AuthCode>>() {
                override fun onNext(authCodes: List<AuthCode>) {
                    // Replaces the whole list with the server's result instead of merging it.
                    _uiState.update { it.copy(codes = authCodes, isLoading = false, isRefreshing = false, isError = false) }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Leaves codes untouched, so the last loaded list stays visible next to the
                    // error flag.
                    _uiState.update { it.copy(isLoading = false, isRefreshing = false, isError = true) }
                }
            })
        disposables.add(observer)
    }

    fun resetCode(code: String) {
        sendEvent(AuthCodeEvent.ShowLoadingDialog("重置中, 请稍后"))
        
        val observer = UseCase.get(AuthCodeService::class.java)
            .resetAuthCode(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseObserve<BaseResp<String>>() {
                override fun onNext(resp: BaseResp<String>) {
                    ToastComponent.showSuccess("重置成功")
                    sendEvent(AuthCodeEvent.DismissLoadingDialog)
                    // Reloads with isRefresh true, so isRefreshing is raised instead of isLoading.
                    loadData(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    sendEvent(AuthCodeEvent.DismissLoadingDialog)
                }
            })
        disposables.add(observer)
    }

    private fun sendEvent(event: AuthCodeEvent) {
        // Sending inside viewModelScope lets send suspend without blocking the caller, and pending
        // sends are cancelled when the scope ends.
        viewModelScope.launch {
            _events.send(event)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the tracked subscriptions stops their callbacks from updating state after the
        // ViewModel is cleared.
        disposables.clear()
    }
}
