package info.zalbebex.pro.ui.compose

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Creates the RuleEditViewModel of one rule (null domain = new rule). */
class RuleEditViewModelFactory(private val domain: String?) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RuleEditViewModel(domain) as T
}
