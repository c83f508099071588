// The MRAID bridge that MraidInterstitial answers the ad's mraid.js request with.
(function () {
  var state = 'loading', viewable = false, listeners = {};
  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args); });
  }
  window.mraid = {
    getVersion: function () { return '2.0'; },
    getState: function () { return state; },
    getPlacementType: function () { return 'interstitial'; },
    isViewable: function () { return viewable; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
    },
    open: function (url) { xenossMraidBridge.open(url); },
    close: function () { xenossMraidBridge.close(); },
    // called by MraidInterstitial
    _update: function (newState, newViewable) {
      if (newState !== state) {
        var wasLoading = state === 'loading';
        state = newState;
        if (wasLoading) fire('ready', []);
        fire('stateChange', [state]);
      }
      if (newViewable !== viewable) {
        viewable = newViewable;
        fire('viewableChange', [viewable]);
      }
    }
  };
})();
